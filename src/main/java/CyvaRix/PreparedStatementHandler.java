/*
 * Handles a command on a prepared statement: it logs the command, looks up the statement by id,
 * clears its bound parameter values, and returns an update result.
 */
package CyvaRix;

final class PreparedStatementHandler extends DatabaseCommandBase {
   private final StatementCache statements;

   public PreparedStatementHandler(ServerSession connection, ProtocolListener session, StatementCache statements) {
      super(connection, session);
      this.statements = statements;
   }

   @Override
   public Response handle(Command packet) throws Exception {
      this.session.log(2, this.connection.getName(), Command.commandName(packet.getOpcode()) + " " + packet.getStatementId());
      PreparedStatementInfo statement = this.statements.lookup(packet.getStatementId());
      if (statement == null) {
         throw ErrorFactory.create(new ErrorMessage(Messages.translate("No prepared SQL statement.")));
      } else {
         // A new array with one slot per parameter type drops any values bound before.
         statement.paramValues = new Object[statement.paramTypes.length];
         return new UpdateResult(this.connection, this.okResponse, false);
      }
   }
}
