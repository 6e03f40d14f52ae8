package CyvaRix;

import java.util.HashMap;
import java.util.List;

/**
 * Resolves unqualified or partially qualified names like
 * Id, Customer.Id, Orders.OrderNo into fully qualified form.
 *
 */
final class ColumnResolver extends BaseQueryVisitor
{
	private final boolean expandStars;
    private final static ColumnProvider defaultResolver = new NoOpColumnProvider(false);

    public ColumnResolver(BaseQueryVisitor parent, List<Exception> errorLog)
    {
        this(parent, errorLog, false);
    }

    public ColumnResolver(BaseQueryVisitor parent, List<Exception> errorLog, boolean expandStars)
    {
    	super(parent, errorLog);
        this.expandStars = expandStars;
    }

    private void expandColumn(ColumnReference columnRef, ColumnList<Expression> newColumnList, SelectScope currentScope, ColumnList<QueryColumn> scopeColumns)
    	throws Exception
    {
    	if (columnRef.getQualifier() == null)
    	{
    		return;
    	}
    	
    	if (columnRef.getQualifier().isSubquery() && !columnRef.getQualifier().getSubquery().isSelect())
		{
			ColumnList subColumns = columnRef.getQualifier().getSubquery().getColumns();
			ColumnList uniqueNames = new ColumnList();
			ColumnCollector.filterColumns(subColumns, uniqueNames, new ColumnResolver.DuplicateFilter());
			
			if (uniqueNames.size() > 0)
			{
				Expression dupExpr = (Expression) uniqueNames.get(0);
				ErrorMessage errMsg = new ErrorMessage.Builder().setCode(0).setCategory(ErrorCategory.SQL).
			    setMessage("Column '{0}' is ambiguous.", new Object[]{dupExpr.getName()}).
			    setProperty("exception.code", "Column Ambiguous Exception").build();
				throw ErrorFactory.create(errMsg);				
			}
			
			for (int i = 0; i < subColumns.size(); i++)
			{
				Expression selectColumn = (Expression) subColumns.get(i);
				ResolvedColumn resolved = new ResolvedColumn(columnRef.getQualifier(), selectColumn.getName());	
				newColumnList.add(resolved);
			}
		}
		else if (columnRef.getQualifier().isStar() && currentScope != null && expandStars)
		{
			QueryColumn resolvedColumn = columnRef.getQualifier();
			
			//let's see if the * column has more information, like table name, etc.
			QueryColumn possibleColumn = null;
			
			for (int i = 0; scopeColumns != null && i < scopeColumns.size(); i++)
			{
				possibleColumn = (QueryColumn) scopeColumns.get(i);
				
				if (StringUtil.equalsIgnoreCase(resolvedColumn.getName(), possibleColumn.getName()))
				{
					resolvedColumn = possibleColumn;
					break;
				}
			}
			
			//we have an asterisk
			ColumnMetadata[] mds = currentScope.getColumns(resolvedColumn.getCatalog(), resolvedColumn.getSchema(), resolvedColumn.getTableName());
			
			for (int i = 0; i < mds.length; i++)
			{
				boolean isPseudo = 
					StringUtil.toBoolean(mds[i].getProperty("IsPseudoColumn"), false) || StringUtil.toBoolean(mds[i].getProperty("IsHidden"), false);
				
				if (!isPseudo)
				{
					newColumnList.add(new ResolvedColumn(columnRef.getQualifier(), mds[i].getName()));
				}
			}
	            		
			return;
		}
    	else
    	{
    		//We have a ColumnReference, add it.
    		newColumnList.add(columnRef);
    	}
    }
    
    @Override
    public void visit(Statement stmt, SelectScope selectScope, Scope scope)
    	throws Exception
    {
    	// Handle compound query
    	if (stmt instanceof CompoundStatement)
    	{
    		CompoundStatement cs = (CompoundStatement) stmt;
    		visit(cs.getLeft(), selectScope, scope);
    		visit(cs.getRight(), selectScope, scope);
    		
    		return;
    	}
    	
    	SelectResolver pid = new SelectResolver(this, errors, selectScope, scope);
    	
    	pid.resolve(stmt);
    	
    	if (!(stmt instanceof SelectStatement))
    	{
    		return;
    	}
    	
    	SelectStatement select = (SelectStatement)stmt;
    	
    	if (!select.isSelect())
    	{
    		//we only care about select statement
    		return;
    	}
    	
    	ColumnList scopeColumns = null;
    	
    	if (expandStars)
    	{
    		scopeColumns = ColumnCollector.collectColumns(stmt, defaultResolver);
    	}
    	
    	ColumnList columnList = stmt.getColumns();
    	int colCount = columnList.size();
    	ColumnList newColumnList = new ColumnList();
    	
    	for (int c = 0; c < colCount; )
    	{
    		Expression expr = (Expression)columnList.get(c);
    		
    		if (!(expr instanceof ColumnReference))
    		{
    			//We only care about ColumnReference    			
    			c++; 
    			newColumnList.add(expr);
    			continue;
    		}
    		
    		if (expr.getQualifier() == null)
    		{
    			//Ok, this is an unqualified column reference, resolve it.
    			if (null == scopeColumns)
    			{
    				scopeColumns = ColumnCollector.collectColumns(stmt, defaultResolver);
    			}
    			
    			int scopeColumnCount = scopeColumns.size();
    			
    			if (scopeColumnCount == 0)
    			{
    				//no scope columns, keep the reference as it is.
    				newColumnList.add(expr);
    			}
    			else
    			{
    				for (int c2 = 0; c2 < scopeColumnCount; c2++)
    				{
    					QueryColumn col = (QueryColumn)scopeColumns.get(c2);
    					
    					//Create a column reference with its table name, schema name, db name set
    					//and table reference
    					ColumnReference expColRef = new ColumnReference(col);
    					
    					//now we have the table reference, see if we need to fix it.
    					if (!ScopeMatcher.matches(col.getTable(), scope))
    					{
    						expandColumn(expColRef, newColumnList, selectScope, null);    						
    					}
    					else if (scopeColumnCount == 1)
    					{
    						//add a blank one
    						newColumnList.add(new ColumnReference());
    					}
    					else
    					{
    						//this is one of many columns - add the qualified reference
    						newColumnList.add(expColRef);
    					}
    				}
    			}
    			
    			//now moving onto the next expression in the list.
    			c++;
    			continue;
    		}
    		
    		ColumnReference colRef = (ColumnReference) expr;
    		    		
    		//See if this is already a resolved column expression.
    		//If not, see if we can resolve.
    		if (ScopeMatcher.matches(colRef.getQualifierName(), scope))
    		{
    			c++; //move onto next one
        		newColumnList.add(colRef);
        		continue;
    		}
    		
    		expandColumn(colRef, newColumnList, selectScope, scopeColumns);
    		
    		c++;    		
    	}
    		        
    	select.setColumns(newColumnList);
    }
    
    class DuplicateFilter<T extends Expression> implements Ranker<T>
    {
    	private HashMap<String, String> fDuplicateMap = new HashMap<String, String>();

		@Override
		public int rank(T expr)
		{
			if (null == expr)
			{
				return -1;
			}
			
			if (null == expr.getName())
			{
				return -1;
			}
			
			if (fDuplicateMap.containsKey(expr.getName()))
			{
				//this exists in the map
				return 0;
			}
			
			fDuplicateMap.put(expr.getName(), expr.getName());
			
			return -1;
		}
    	
    }
}
