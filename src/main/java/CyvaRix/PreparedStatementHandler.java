package CyvaRix;

final class PreparedStatementHandler extends DatabaseCommandBase {
   private final PreparedStatementCache statements;

   public PreparedStatementHandler(ClientSession session, SharedLock sharedLock, PreparedStatementCache statements) {
      super(session, sharedLock);
      this.statements = statements;
   }

   @Override
   public CommandResponse execute(CommandPacket packet) throws Exception {
      this.logger.log(2, this.connection.getId(), CommandPacket.commandName(packet.getCommand()) + " " + packet.getStatementName());
      PreparedSql statement = this.statements.get(packet.getStatementName());
      if (statement == null) {
         throw ErrorFactory.create(new ErrorMessage(Messages.translate("No prepared SQL statement.")));
      } else {
         statement.parameterValues = new Object[statement.parameterTypes.length];
         return new OkResponse(this.connection, this.sharedLock, false);
      }
   }
}
