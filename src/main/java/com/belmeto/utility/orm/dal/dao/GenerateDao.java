/*
 * Generic DAO that turns data objects into commands through an interpreter, runs them through a
 * load-balance executor and assembles rows back into data objects. setID must run first, since it
 * picks the interpreter, executor and assembler from the container's data type, and a load-balance
 * executor must be set before any command runs. Writes follow one order: writable check, intercept
 * hold, BEFORE interceptors, validation and an existence check through querySingle, encryption,
 * execution, cache update, AFTER interceptors. Subclasses hook in through preInsert and
 * postInsert, and single-row reads try the cache first.
 */
package com.belmeto.utility.orm.dal.dao;

import com.belmeto.garden.log.GardenLog;
import com.belmeto.utility.debug.WebDebug;
import com.belmeto.utility.debug.monitor.Debugger;
import com.belmeto.utility.orm.DataType;
import com.belmeto.utility.orm.bean.DataColumn;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.bean.DatabaseDataObject;
import com.belmeto.utility.orm.dal.QueryConfig;
import com.belmeto.utility.orm.dal.QueryResult;
import com.belmeto.utility.orm.dal.SQLCommand;
import com.belmeto.utility.orm.dal.cache.CacheManager;
import com.belmeto.utility.orm.dal.cache.module.ICache;
import com.belmeto.utility.orm.dal.dao.engine.module.IAssembler;
import com.belmeto.utility.orm.dal.dao.engine.module.ICommandExecutor;
import com.belmeto.utility.orm.dal.dao.engine.module.IInterpretor;
import com.belmeto.utility.orm.dal.dao.interceptor.DataInterceptorManager;
import com.belmeto.utility.orm.dal.dao.loadbalance.module.ILoadBalanceExecutor;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.dal.module.ICommand;
import com.belmeto.utility.orm.dal.testing.TestingManager;
import com.belmeto.utility.orm.dpl.container.ContainerManager;
import com.belmeto.utility.orm.exp.DatabaseSpaceFull;
import com.belmeto.utility.orm.exp.IdentityRepeat;
import com.belmeto.utility.orm.exp.MissIdentity;
import com.belmeto.utility.orm.exp.MissRequiredColumn;
import com.belmeto.utility.orm.hdl.InstanceFactory;
import com.belmeto.utility.orm.security.SecurityMgr;
import com.belmeto.utility.orm.security.SecurityUtils;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class GenerateDao implements IDao {
	/**
	 * Container id; it selects the container in setID, and the cache and test mode on each
	 * operation.
	 */
	protected String id = null;
	
	protected ICommandExecutor commandExecutor = null;
	protected IInterpretor interpretor = null;
	protected IAssembler assembler = null;
	
	// 負載平衡物件
	private ILoadBalanceExecutor loadBalanceExecutor = null;
	
	// 是否可以寫入
	private boolean canWrite = true;
	
	/**
	 * Key of the call that holds the intercept; only a call passing the same key can set or clear
	 * isIntercept.
	 */
	private String interceptKey = null;
	private boolean isIntercept = false;
	/**
	 * Set to true after each successful insert, update and delete and after each query; this class
	 * never sets it back to false.
	 */
	private boolean isStopExecuteIntercept = false;
	public boolean isStopExecuteIntercept() {
		return isStopExecuteIntercept;
	}

	public void setStopExecuteIntercept(boolean isStopExecuteIntercept) {
		this.isStopExecuteIntercept = isStopExecuteIntercept;
	}

	public boolean isIntercept() {
		return isIntercept;
	}

	/**
	 * The first key claims the hold, and while it is held a call with another key changes nothing.
	 * For example, if an outer insert holds key A, a nested call with key B leaves A held and
	 * isIntercept true, and stopIntercept(B) does not clear it.
	 */
	public void startIntercept(String key) {
		if (interceptKey == null) {
			interceptKey = key;
		}
		if (interceptKey.equals(key)) {
			this.isIntercept = true;
		}
	}
	
	/**
	 * Expects a held key; with none, interceptKey is null and equals throws NullPointerException.
	 */
	public void stopIntercept(String key) {
		if (interceptKey.equals(key)) {
			this.isIntercept = false;
			interceptKey = null;
		}
	}

	public void setCanWrite(boolean canWrite) {
		this.canWrite = canWrite;
	}
	
	public void setLoadBalanceExecutor(ILoadBalanceExecutor loadBalanceExecutor) {
		this.loadBalanceExecutor = loadBalanceExecutor;
	}
	
	/**
	 * Must be called before any operation, and a container for the id has to exist.
	 */
	public void setID(String id) {
		this.id = id;
		DataType dataType = ContainerManager.getInstance().getContainer(id).getType();
		interpretor = InstanceFactory.getInterpretor(dataType);
		commandExecutor = InstanceFactory.getCommandExecutor(dataType);
		assembler = InstanceFactory.getAssembler(dataType);
	}
	
	public synchronized void insert(DataObject dataObject) throws Exception {
		if (!canWrite) {
			throw new DatabaseSpaceFull();
		}
		
		// A fresh key per call keeps a nested operation from releasing the outer one's hold.
		String key = UUID.randomUUID().toString();
		startIntercept(key);
		try {
			DataInterceptorManager.getInstance().onIntercept(this, dataObject, "INSERT", "BEFORE", null); 
		
			// 檢查物件是否已經設定識別欄位
			if (!dataObject.checkIdentity()) {
				GardenLog.log(GardenLog.TRACE, dataObject.toXml());
				throw new MissIdentity();
			}
		
			// 檢查必要欄位
			List<String> requiredColumnList = dataObject.checkRequiredColumn();
			if (requiredColumnList != null && requiredColumnList.size() != 0) {
				throw new MissRequiredColumn(requiredColumnList);
			}
		
			// The check object keeps only the identity values, so the duplicate lookup matches by
			// key alone.
			DataObject check = getIdentityValueObject(dataObject);
			if (check instanceof DatabaseDataObject) {
				DatabaseDataObject ddo = (DatabaseDataObject) check;
				// Auto-increment keys are made by the database, so no duplicate check runs for
				// them.
				if (!ddo.isAutoIncrementColumn()) {
					// 檢查是否重複
					if (querySingle(check, null)) {
						GardenLog.log(GardenLog.TRACE, dataObject.toXml());
						throw new IdentityRepeat();
					}
				}
			}
		
			// The hook runs before encryption and interpretation, so the values it sets are
			// encoded and written.
			preInsert(dataObject);
		
			checkSecurity(dataObject);
		
			ICommand command = interpretor.interpret2Insert(dataObject);
		
			// 設定測試物件
			TestingManager testingManager = TestingManager.getInstance();
			if (testingManager.isTestMode(id)) {
				testingManager.addTestObject(id, dataObject);
			}
		
			// The executor's result goes to postInsert, where a generated key may be read from it.
			QueryResult inserted = execute(command);
		
			postInsert(dataObject, inserted);
		
			// 自動更新快取
			ICache cache = CacheManager.getInstance().getCache(id);
			if (cache != null) {
				// The object is cached under its hashCode value.
				cache.addCache(dataObject.hashCode(), dataObject);
			}
		
			DataInterceptorManager.getInstance().onIntercept(this, dataObject, "INSERT", "AFTER", null); 
		} finally {
			stopIntercept(key);
		}
		// Reached only on success, since an exception leaves through the finally block first.
		setStopExecuteIntercept(true);
	}
	
	protected void preInsert(DataObject dataObject) throws Exception {
		// virtual method
	}
	
	protected void postInsert(DataObject dataObject, QueryResult inserted) throws Exception {
		// virtual method
	}
	
	/**
	 * Encodes only the non-empty values of the columns listed for this table; null or empty values
	 * stay as they are.
	 */
	private void checkSecurity(DataObject dataObject) throws Exception {
		// 判斷若有加密則將欲加密欄位進行加密
		if (SecurityMgr.hasEncode(dataObject.getName())) {
			Set<String> encodeColumnSet = SecurityMgr.getEncodeColumn(dataObject.getName());
			List<DataColumn> colList = dataObject.getColumnList();
			for (DataColumn col : colList) {
				if (StringUtils.isNotEmpty(col.getValue()) && encodeColumnSet.contains(col.getName())) {
					col.setValue(SecurityUtils.encodeDBString(col.getValue()));
				}
			}
		}
	}
	
	/**
	 * Like insert, but the row must already exist: querySingle on the key-only copy must find it,
	 * from the cache or the database.
	 */
	public synchronized void update(DataObject dataObject) throws Exception {
		if (!canWrite) {
			throw new DatabaseSpaceFull();
		}
		
		String key = UUID.randomUUID().toString();
		startIntercept(key);
		try {
			DataInterceptorManager.getInstance().onIntercept(this, dataObject, "MODIFY", "BEFORE", null);
		
			DataObject check = getIdentityValueObject(dataObject);
		
			List<String> requiredColumnList = dataObject.checkRequiredColumn();
			if (requiredColumnList != null && requiredColumnList.size() != 0) {
				throw new MissRequiredColumn(requiredColumnList);
			}
		
			// 檢查
			if (!querySingle(check, null)) {
				throw new MissIdentity();
			}
		
			checkSecurity(dataObject);
		
			ICommand command = interpretor.interpret2Update(dataObject);
		
			execute(command);
		
			// 自動更新快取
			ICache cache = CacheManager.getInstance().getCache(id);
			if (cache != null) {
				cache.addCache(dataObject.hashCode(), dataObject);
			}
			DataInterceptorManager.getInstance().onIntercept(this, dataObject, "MODIFY", "AFTER", null);
		} finally {
			stopIntercept(key);
		}
		setStopExecuteIntercept(true);
	}
	
	/**
	 * Deletes only a row that the key lookup finds, then removes the object from the cache.
	 */
	public synchronized void delete(DataObject dataObject) throws Exception {
		String key = UUID.randomUUID().toString();
		startIntercept(key);
		try {
			DataInterceptorManager.getInstance().onIntercept(this, dataObject, "DELETE", "BEFORE", null); 
			DataObject check = getIdentityValueObject(dataObject);
			if (!querySingle(check, null)) {
				throw new MissIdentity();
			}
			ICommand command = interpretor.interpret2Delete(dataObject);
			execute(command);
			// 自動更新快取
			ICache cache = CacheManager.getInstance().getCache(id);
			if (cache != null) {
				cache.removeCache(dataObject);
			}
			DataInterceptorManager.getInstance().onIntercept(this, dataObject, "DELETE", "AFTER", null); 
		} finally {
			stopIntercept(key);
		}
		setStopExecuteIntercept(true);
	}
	
	protected QueryResult execute(ICommand command) throws Exception {
		return loadBalanceExecutor.operation(command, commandExecutor);
	}
	
	/**
	 * A cache hit copies each cached column onto dataObject and returns true without querying.
	 * Otherwise the first row found is mirrored into dataObject, any further rows are ignored, and
	 * false means no row matched.
	 */
	public boolean querySingle(DataObject dataObject, QueryConfig queryConfig) throws Exception {
		ICache cache = CacheManager.getInstance().getCache(id);
		if (cache != null) {
			Object cacheResult = cache.getCache(dataObject);
			if (cacheResult != null) {
				// 命中
				DataObject cacheObject = (DataObject) cacheResult;
				//set cache result to real object
				List<DataColumn> colList = cacheObject.getColumnList();
				for (DataColumn col : colList) {
					dataObject.setValue(col.getName(), col.getValue());
				}
				return true;
			}
		}
		if (queryConfig == null) {
			queryConfig = new QueryConfig();
		}
		ICommand command = interpretor.interpret2Query(dataObject, queryConfig);
		Vector<DataObject> result = new Vector<DataObject>();
		queryByCommand(result, command, queryConfig, dataObject);
		if (result.size() == 0) {
			return false;
		} else {
			DataObject newObject = result.get(0);
			newObject.mirror(dataObject);
			return true;
		}
	}
	
	/**
	 * Wraps the interpreted query in a count command and returns the executor's count.
	 */
	public int getRowCount(DataObject dataObject, QueryConfig queryConfig) throws Exception {
		int count = 0;
		if (queryConfig == null) {
			queryConfig = new QueryConfig();
		}
		ICommand command = interpretor.interpret2Query(dataObject, queryConfig);
		ICommand countCommand = interpretor.interpret2Count(command);
		count = loadBalanceExecutor.executeCount(countCommand, commandExecutor, queryConfig);
		return count;
	}
	
	/**
	 * Only the BEFORE interceptor runs for a select, and the hold is released before the query
	 * itself runs.
	 */
	public int query(Vector<DataObject> result, DataObject dataObject, QueryConfig queryConfig) throws Exception {
		String key = UUID.randomUUID().toString();
		startIntercept(key);
		DataInterceptorManager.getInstance().onIntercept(this, dataObject, "SELECT", "BEFORE", queryConfig); 
		stopIntercept(key);
		setStopExecuteIntercept(true);
		
		if (queryConfig == null) {
			queryConfig = new QueryConfig();
		}
		ICommand command = interpretor.interpret2Query(dataObject, queryConfig);
		Debugger debugger = Debugger.getDebugger();
		// The cast to SQLCommand means this path needs an interpreter that returns one.
		debugger.log(this, "query-->" + dataObject.getName()+" command getParamVaueList size "+((SQLCommand)command).getParamVaueList().size(), WebDebug.SQL);
		return queryByCommand(result, command, queryConfig, dataObject);
	}
	
	/**
	 * Returns the count only when the config asks for one, else 0; the rows go into result.
	 * Execute type "query" reads through executeQuery and "execute" runs through execute, while
	 * any other type leaves result untouched.
	 */
	public int queryByCommand(Vector<DataObject> result, ICommand command, QueryConfig queryConfig, DataObject target) throws Exception {
		int totalSize = 0;
		if (queryConfig == null) {
			queryConfig = new QueryConfig();
		}
		if (queryConfig.isExecuteCount()) {
			ICommand countCommand = interpretor.interpret2Count(command);
			totalSize = loadBalanceExecutor.executeCount(countCommand, commandExecutor, queryConfig);
		}
		QueryResult queryResult = null;
		if (queryConfig.getExecuteType().equals("query")) {
			Debugger debugger = Debugger.getDebugger();
			if (target != null) {
				debugger.log(this, "queryByCommand-->" + target.getName()+" command getParamVaueList size "+((SQLCommand)command).getParamVaueList().size(), WebDebug.SQL);
			} 
			queryResult = loadBalanceExecutor.executeQuery(command, commandExecutor, queryConfig);
		} else if (queryConfig.getExecuteType().equals("execute")) {
			queryResult = execute(command);
		}
		if (result != null && queryResult != null) {
			if (target == null) {
				// Without a target, the assembler builds one from the result and the command to
				// serve as the row template.
				target = assembler.assemble(queryResult, command);//根據成分表的欄位進行東西組成
			} 
			
			assembler.assemble(queryResult, result, target, queryConfig.isAutoCheckOne2ManyRelation());
			// 判斷是否需解密
			if (queryConfig.isForceDecode()) {
				if (SecurityMgr.hasEncode(target.getName())) {
					Set<String> encodeColumnSet = SecurityMgr.getEncodeColumn(target.getName());
					for (DataObject dataObject : result) {
						List<DataColumn> colList = dataObject.getColumnList();
						for (DataColumn col : colList) {
							if (encodeColumnSet.contains(col.getName())) {
								col.setValue(SecurityUtils.decodeDBString(col.getValue()));
							}
						}
					}
				}
			}
		}
		return totalSize;
	}
	
	public Transcation beginTranscation() {
		return loadBalanceExecutor.beginTranscation();
	}
	
	/**
	 * For example, {id=5, name=x} becomes {id=5, name=null}, so lookups filter on the key only.
	 */
	private DataObject getIdentityValueObject(DataObject dataObject) {
		DataObject check = (DataObject) dataObject.clone();
		List<DataColumn> columnList = check.getColumnList();
		for (DataColumn col : columnList) {
			if (!col.isIdentify()) {
				col.setValue(null);
			}
		}
		return check;
	}
}
