/*
 * Collects permission-related lists: operation permission names, display-set entries, station
 * descriptions, voltage levels, interfaces and context/application pairs. Relational queries go
 * through executeQuery, which wraps DataClient rows in a Result2 and takes column names from the
 * SELECT text. Station data comes from the realtime database through executeRTDBQuery. Several
 * lists are cached in static Vectors and only filled while empty. SQL for some lists comes from
 * DatabaseParam.properties, loaded when the class loads.
 */
package login.util;

import agency.FileAccess;
import agency.MidLayerAccessException;

import context.model.Context;
import context.model.PsApp;
import context.model.RealtimeContext;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import support.DataClient;
import support.SystemConfig;

/**
 * 获取操作权限
 *
 */
public class GetAllCKPDSU {
	public static final String dir_key = "@tableData@";

	/**
	 * Maps each parsed display-set path to its table from tableHash; gethAllMap returns it whole.
	 */
	private static Hashtable hAllMap = new Hashtable();
	/**
	 * Cache for getAllDisplaySet; tableHash declares a local of the same name and does not touch
	 * this field.
	 */
	private static Vector subNames = new Vector();
	private static Vector vAllSid = new Vector();
	private static Vector vContext = new Vector();

	protected static DataClient dataClient = DataClient.getDataClient();

	private static final String databaseName ="SysConfig";
	protected static Properties databaseParams = null;
	private static final String sep = ".";

	static{
		// If loading fails, the error is printed and databaseParams stays empty, so every
		// queryPerms call ends with an empty Result2.
		try {
			databaseParams = new Properties();
			InputStream is = SystemConfig.getMMiFileInputStream( "DatabaseParam.properties");
			databaseParams.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
}

	public static Vector getAllOperationPerms(){
		Vector permsResult = new Vector();

		try{
			// getTableName pads with spaces, giving "select permname from SysConfig.operperm order
			// by permid". Any failure returns null, not an empty Vector.
			Result2 rs = executeQuery("select permname from"+getTableName("operperm")+"order by permid");
			while (rs.next()) {
				permsResult.add(rs.getString("permname"));
			}
		}catch (Exception e) {
			e.printStackTrace();
			permsResult = null;
		}
		return permsResult;

	}

	public static Vector getAllDisplaySet(){
		// Each path listed under "picture" is opened as a "dis" set and parsed by tableHash, and
		// the entries stored under dir_key are appended.
		if(subNames.size()==0){
			Vector allPaths = FileAccess.SOCKET_DisplayAllSet(null,"picture",null);
			for (int i = 0; i < allPaths.size(); i++) {
				String value = allPaths.get(i).toString();

				Vector content =FileAccess.SOCKET_OpenSetNormal(null,value,"dis",null);
				Hashtable h = GetAllCKPDSU.tableHash(content, value);
				// tableHash returns the whole shared map, so this path's table is picked out by
				// its key.
				Hashtable allName = (Hashtable) h.get(value);
				Vector allNameV = (Vector)allName.get(dir_key);
				if (allNameV == null || allNameV.size() == 0) {
					continue;
				}
				for (int j = 0; j < allNameV.size(); j++) {
					subNames.addElement(allNameV.get(j));
				}
			}
		}
		return subNames;
	}

	public static Vector subStringVector(String s)
	  {
	    Vector v = new Vector();
	    StringTokenizer t = new StringTokenizer(s);
	    while (t.hasMoreTokens())
	      v.add(t.nextToken());
	    return v;
	  }

	/**
	 * 从整个文本中分解出包含各个父节点的Hashtable
	 */
	private static Hashtable tableHash(Vector dbom, String key) {
		// A line starting with "#" opens a section named by its second word, each following line
		// adds its first word, and "* *" closes the section; lines outside sections go to @other@.
		// For key "p" and lines "# g", "a", "* *", "b": g maps to [a], @other@ is [b], @tableData@
		// is ["p//g", "b"] and @subNames@ is [g].
		Hashtable hTable = new Hashtable();
		// Empty input stores an empty table, so looking up dir_key in it gives null.
		if (dbom.size() == 0) {
			hAllMap.put(key, hTable);
			return hAllMap;
		}
		boolean beginSub = false;

		String subName = null; // 当前正在遍历的子父项
		Vector currentVector = null;
		Vector others = new Vector(); // 保留其它的信息
		Vector tableData = new Vector(); // 整个文件的所有项
		Vector subNames = new Vector();

		for (int i = 0; i < dbom.size(); i++) {
			// 这一行是否父项开始
			boolean isSubStart = false;
			// 该子父项是否终止
			boolean isSubEnd = false;
			String curLine = (String) dbom.elementAt(i);
		
			Vector words = subStringVector(curLine);
			
			if (curLine.startsWith("#")) {
				isSubStart = true;
				beginSub = true;
			} else if (curLine.startsWith("* *")) {
				isSubStart = false;
				beginSub = false;
				isSubEnd = true;
				String element = key + "//" + subName;
				tableData.add(element);
				hTable.put(subName, currentVector);
				subNames.add(subName);
			} else {
				isSubStart = false;
			}

			// 父项开始
			if (isSubStart) {
				subName = words.get(1).toString();
				currentVector = new Vector();
				
			} else if (beginSub) {
				currentVector.add(words.get(0).toString());
			} else if (!isSubEnd) {
				others.add(words.get(0).toString());
				tableData.add(words.get(0).toString());
				
			}
		}
		hTable.put("@other@", others);//其它
		hTable.put(dir_key, tableData);  //整个文件的所有项
		hTable.put("@subNames@", subNames); //所有子项名
		hAllMap.put(key, hTable);
		return hAllMap;

	}

	/**
	 * 返回整个映射关系
	 */
	public static Hashtable gethAllMap() {
		return hAllMap;
	}

	public static Vector getAllSid() throws MidLayerAccessException, SQLException {
		// The st table is read with fields id,descr, and column 2, the description, is kept. On
		// any failure a new empty Vector is returned and nothing is cached, so the next call tries
		// again.
		if(vAllSid.size()==0){
			try{
				Result2 rs = null;
				try {
					rs = executeRTDBQuery("scada","psbob","st","id,descr");
				} catch (MidLayerAccessException e) {
					e.printStackTrace();
					return new Vector();
				}
				while (rs.next()){
					vAllSid.add(rs.getString(2));
				}
			}catch(SQLException e){
				e.printStackTrace();
				return new Vector();
			}
		}
		return vAllSid;
	}

	public static Vector getAllVolLevel() {
		return queryPerms("VOLLEVEL").getColumn(1);
	}

	public static Vector getAllUI() {
		Vector result = new Vector();
		Result2 rs = queryPerms("INTERFACE");
		try {
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;

	}

	public static Vector getAllContext(){
		// Each entry is "contextId//psAppId", first for every Context and then for every
		// RealtimeContext.
		if(vContext.size()==0){
			ArrayList listContext = Context.getAllContexts();
			ArrayList listRelContext = RealtimeContext.getAllRealtimeContexts();
			for (int j = 0; j < listContext.size(); j++) {
				Context c =(Context) listContext.get(j);
				String contextName = c.getId();
				ArrayList psAppList = c.getPsApps();
				for (int k = 0; k < psAppList.size(); k++) {
					PsApp psapp = (PsApp) psAppList.get(k);
					String psAppId = psapp.getId();
					String contextAndApp = contextName.concat("//").concat(psAppId);
					vContext.add(contextAndApp);
				}
			}

			for (int j = 0; j < listRelContext.size(); j++) {
				RealtimeContext c = (RealtimeContext)listRelContext.get(j);
				String contextName = c.getId();
				ArrayList psAppList = c.getPsApps();
				for (int k = 0; k < psAppList.size(); k++) {
					PsApp psapp = (PsApp) psAppList.get(k);
					String psAppId = psapp.getId();
					String contextAndApp = contextName.concat("//").concat(psAppId);
					vContext.add(contextAndApp);
				}
			}
		}
		return vContext;
	}



	private static Result2 queryPerms(String key) {
		try {
			return executeQuery(databaseParams.getProperty(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, including a missing property, yields an empty result instead of an
		// exception.
		return new Result2(new Vector(), "");
	}

	protected static Result2 executeQuery(String sql)throws SQLException {
		try {
			Vector data = dataClient.RDBCommand(sql);
			String fieldNames = getFieldNames(sql);
			return new Result2(data, fieldNames);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException("Access MidLayer failed.");
		}
	}

	private static String getFieldNames(String sql) {
		String preFix = sql.toLowerCase();
		int indexFrom = preFix.indexOf("from");
		int indexSelect = preFix.indexOf("select");
		// The indices come from the lowercased copy, but the slice is taken from sql; +7 skips
		// "select" and one space, so "select permname from x" gives "permname".
		preFix = sql.substring(indexSelect + 7, indexFrom);
		preFix = preFix.trim();
		preFix = preFix.toLowerCase();
		return preFix;
	}

	protected static Result2 executeRTDBQuery(String rtdb, String sql,String curTree,String sqlArr) throws MidLayerAccessException{
		StringTokenizer stk = new StringTokenizer(sqlArr,",");
		Vector fields = new Vector();
		while(stk.hasMoreTokens()){
			fields.add(stk.nextToken());
		}
		// sqlArr also becomes the Result2 field list, so "id,descr" lets getString("descr") read
		// column 2.
		String handle = dataClient.RTDBOpen(context.Context.REALTIME,rtdb,null);
		Vector data = dataClient.RTDBRead(handle, curTree, -1, -1, fields, null, null);
		return new Result2(data,sqlArr);
	}

	protected static String getTableName(String tableName) {
		StringBuffer sb = new StringBuffer();
		sb.append(" ");
		sb.append(databaseName);
		sb.append(sep);
		sb.append(tableName);
		sb.append(" ");
		return sb.toString();
	}

}
