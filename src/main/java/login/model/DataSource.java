/*
 * Static gateway to the stores behind the permission model. Realtime-database reads over one
 * lazily opened handle return rows of companies, districts, stations, voltage levels, bays, lines
 * and their pairings. SQL sent through DataClient.RDBCommand loads MMI definitions, permissions
 * and settings. Several methods cache their results in static fields, so those values persist for
 * the process. getPermObject dispatches a type code to the matching model lookup, and initPermData
 * resolves a user's region to its region rows.
 */
package login.model;

import agency.MidLayerAccessException;

import context.model.Context;
import context.model.PsApp;
import context.model.RealtimeContext;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import login.MMIUser;

import support.DataClient;
import support.version.VersionConfigure;

public class DataSource {
	public static final boolean DEBUG = false;
	protected static Properties databaseParams = null;
    private static final String userName = "";
    
    private static final String sep = ".";
    private static final String databaseName = "EMS";
    public static String psbob_id;
    /**
     * Opens the handle on the first call and reuses it for every later realtime read.
     */
    public static String getPsbob_id(){
    	if(psbob_id==null){
    		psbob_id = DataClient.RTDBOpen("local", "realtime", "scada", null);
    	}
    	return psbob_id;
    }
	/**
	 * Returns the rows the read yields. If the read throws, the trace is printed and the empty
	 * vector built above is returned instead. The getAll_ methods below follow the same pattern.
	 */
	public static Vector getAllCos(){
		Vector cos = new Vector();
		Vector read_column = new Vector();
		 read_column.add("id");
		 read_column.add("name");
		 try {
			// getPsbob_id may open the connection here, on the first read.
			cos = DataClient.RTDBRead(getPsbob_id(), "company",read_column);
		} catch (MidLayerAccessException e) {
			e.printStackTrace();
		}
		return cos;
	}
	public static Vector getAll_dvs(){
		Vector dvs = new Vector();
		Vector read_column = new Vector();
		 read_column.add("id");
		 read_column.add("name");
		 try {
			dvs = DataClient.RTDBRead(getPsbob_id(),"subcontrolarea",read_column);
		} catch (MidLayerAccessException e) {
			e.printStackTrace();
		}
		return dvs;
	}
	public static Vector getAll_sts(){
		Vector sts = new Vector();
		Vector read_column = new Vector();
		 read_column.add("id");
		 read_column.add("name");
		 try {
			sts = DataClient.RTDBRead(getPsbob_id(), "substation",read_column);
		} catch (MidLayerAccessException e) {
			e.printStackTrace();
		}
		return sts;
	}
	public static Vector getAll_kvs(){
		Vector kvs = new Vector();
		Vector read_column = new Vector();
		 read_column.add("id");
		 read_column.add("name");
		 try {
			kvs = DataClient.RTDBRead(getPsbob_id(), "voltagelevel",read_column);
		} catch (MidLayerAccessException e) {
			e.printStackTrace();
		}
		return kvs;
	}
	/**
	 * Rows are [company id, district id], the pair shape that Company.getChildren reads.
	 */
	public static Vector getAll_oo_co_dv(){
		Vector oo_co_dv = new Vector();
		Vector read_column = new Vector();
		 read_column.add("first_id");
		 read_column.add("second_id");
		 try {
			oo_co_dv = DataClient.RTDBRead(getPsbob_id(), "comp_subctrlarea",read_column);
		} catch (MidLayerAccessException e) {
			e.printStackTrace();
		}		return oo_co_dv;
	}
	/**
	 * Rows are [district id, station id], read from the substation table itself rather than from a
	 * link table.
	 */
	public static Vector getAll_oo_dv_st(){
		Vector oo_dv_st = new Vector();
		Vector read_column = new Vector();
		read_column.add("subarea_id");
		read_column.add("id");
		try {
			oo_dv_st = DataClient.RTDBRead(getPsbob_id(), "substation",read_column);
		} catch (MidLayerAccessException e) {
			e.printStackTrace();
		}
		return oo_dv_st;
	}
	/**
	 * Rows are [station id, voltage-level id].
	 */
	public static Vector getAll_oo_st_kv(){
		Vector oo_st_kv = new Vector();
		Vector read_column = new Vector();
		read_column.add("st_id");
		read_column.add("id");
		try {
			oo_st_kv = DataClient.RTDBRead(getPsbob_id(), "voltagelevel",read_column);
		} catch (MidLayerAccessException e) {
			e.printStackTrace();
		}
		return oo_st_kv;
	}
	public static Vector getAll_lns(){
		Vector lns = new Vector();
		Vector read_column = new Vector();
		read_column.add("id");
		read_column.add("descr");
		read_column.add("st");
		read_column.add("zst");
		try {
			
			lns = DataClient.RTDBRead(getPsbob_id(), "ln",read_column);
		} catch (MidLayerAccessException e) {
			e.printStackTrace();
		}
		return lns;
	}
	public static Vector getAll_oo_dv_ln(){
		Vector oo_dv_ln = new Vector();
		Vector read_column = new Vector();
		read_column.add("dv_id");
		read_column.add("ln_id");
		try {
			oo_dv_ln = DataClient.RTDBRead(getPsbob_id(), "oo_r_dv_ln",read_column);
		} catch (MidLayerAccessException e) {
			e.printStackTrace();
		}
		return oo_dv_ln;
	}
	/**
	 * The column order id, name, vl_id is what Bay.getAllbays and KV.getChildren read as indexes
	 * 0, 1 and 2.
	 */
	public static Vector getAll_bays(){
		Vector bays = new Vector();
		Vector read_column = new Vector();
		read_column.add("id");
		read_column.add("name");
		read_column.add("vl_id");		
		try {
			bays = DataClient.RTDBRead(getPsbob_id(), "bay",read_column);
		} catch (MidLayerAccessException e) {
			e.printStackTrace();
		}
		return bays;
	}
	/**
	 * Unlike the realtime reads, any exception here is caught, which leaves the empty result.
	 */
	public static Vector getAllMMI(){
		Vector result = new Vector();
		try {
			String sql = "select mminame,descr,icon,address,classpath,mainclass,uiType,groupname,propertyfile,supportjars from "+getTableName("perm_mmi_define")+" order by mminame";
			result = DataClient.RDBCommand(sql);
		} catch (MidLayerAccessException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * An id of all, in any letter case, wins over type and yields a new PermUnit. Otherwise the
	 * type code picks the lookup, and an unknown type or an unmatched id gives null. A null id
	 * throws NullPointerException.
	 */
	public static PermUnit getPermObject(MMIUser user,String PermObjectID,String type){
		PermUnit permUnit = null;
		if(PermObjectID.equalsIgnoreCase("all")){
			permUnit = new PermUnit("all","");
		}else if(type.equalsIgnoreCase("co")){
			permUnit = Company.getCompany(user,PermObjectID);
		}else if(type.equalsIgnoreCase("dv")){
			permUnit = District.getDistrict(user,PermObjectID);
		}else if(type.equalsIgnoreCase("st")){
			permUnit = Station.getStation(user,PermObjectID);
		}else if(type.equalsIgnoreCase("kv")){
			permUnit = KV.getKV(user,PermObjectID);
		}else if(type.equalsIgnoreCase("bgroup")){
			permUnit = Bay.getBay(user,PermObjectID);
		}
		return permUnit;
	}

	public static void main(String[] args){
		getAllPerm();
	}
	
	/**
	 * Catches every exception and returns the empty vector.
	 */
	public static Vector getAllPerm(){
		Vector ps = new Vector();
		try {
			String sql = "select permid,permname,ownermmi1,ownermmi2 from "+getTableName("perm_operperm")+" order by permid";
			ps = DataClient.RDBCommand(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ps;
	}
	
	/**
	 * Zero means not loaded yet, so a stored zero is queried again on every call.
	 */
	public static int regionGranularity = 0;
	public static int getRegionGranularity(){
		if(regionGranularity==0){
			String tableName = getTableName("PERM_CONFIG");
			String sql = "select REGION_GRANULARITY from "+tableName;
			try {
				Vector res = DataClient.RDBCommand(sql);
				// An empty result falls back to 3, as does a failed read. A non-numeric first cell
				// throws NumberFormatException, which is not caught.
				if(res==null||res.size()==0){
					regionGranularity = 3;
				}else{
					String granularity = ((Vector) res.elementAt(0)).get(0).toString();
					regionGranularity = Integer.parseInt(granularity);
				}
			} catch (MidLayerAccessException e1) {
				regionGranularity = 3;
				e1.printStackTrace();
			}
		}
		return regionGranularity;
	}
	
	/**
	 * Pads the result with spaces so it drops straight into SQL; for example, perm_mmi_define
	 * becomes " EMS.perm_mmi_define@o2000 ".
	 */
	public static String getTableName(String tableName) {
		StringBuffer buff = new StringBuffer();
		buff.append(" ");
		buff.append(databaseName);
		buff.append(sep);
		buff.append(tableName);
		buff.append("@o2000");
		buff.append(" ");
		return buff.toString();
	}

	/**
	 * Every character of sep is a delimiter and empty tokens are dropped; for example, "a,,b"
	 * split on "," gives [a, b].
	 */
	public static Vector subStringVector(String pre, String sep) {
		Vector v = new Vector();
		StringTokenizer tt = new StringTokenizer(pre, sep);
		while (tt.hasMoreTokens()) {
			String t = tt.nextToken();
			v.add(t);
		}
		return v;
	}
	 /**
	  * Lists "context//app" for each app of each context, then for each realtime context. For
	  * example, context c1 with app a1 gives c1//a1.
	  */
	 public static String[] getContextBob(){		
		 Context context = null;
		 PsApp psApp = null;
		 Vector vc=new Vector();
		 ArrayList all = Context.getAllContexts(); 
		 ArrayList allRealContext = RealtimeContext.getAllRealtimeContexts();
		 for(int i=0;i<all.size();i++){
			 context = (Context)all.get(i);
			 String cid = context.getId();
			 
			 ArrayList psAppList = context.getPsApps(); 
			for(int j=0;j<psAppList.size();j++){
				psApp = (PsApp)psAppList.get(j);
				String app = psApp.getId();
				String bob = cid.concat("//").concat(app);
				vc.add(bob);
				
			 }
			 
			 
		 }	
		 for(int i=0;i<allRealContext.size();i++){
			 RealtimeContext realContext = (RealtimeContext)allRealContext.get(i);
			 String cid = realContext.getId();
			 
			 ArrayList psAppList = realContext.getPsApps(); 
			for(int j=0;j<psAppList.size();j++){
				psApp = (PsApp)psAppList.get(j);
				String app = psApp.getId();
				String bob = cid.concat("//").concat(app);
				vc.add(bob);
				
			 }
			 
			 
		 }
		 String[] bobs = new String[vc.size()];
		 for(int i=0;i<vc.size();i++){
			 bobs[i] = vc.get(i).toString();
		 }
		 return bobs;
	 }
	 
	 
		public static Hashtable permID_permDescr = new Hashtable();
		/**
		 * Filled only on the first call. Key REGION is an Integer while the other keys are Strings, so
		 * lookups must use the matching key type.
		 */
		public static Hashtable getHashID_descr(){
			if(permID_permDescr.size()==0){
				permID_permDescr.put(new Integer(MMIUser.REGION), "责任区");
				permID_permDescr.put("co", "公司");
				permID_permDescr.put("dv", "地区");
				permID_permDescr.put("ln", "线路");
				permID_permDescr.put("kv", "电压等级");
				permID_permDescr.put("st", "厂站");
				permID_permDescr.put("bgroup", "间隔");
				permID_permDescr.put(MMIUser.CONTEXT, "场景");
			}
			return permID_permDescr;
		}
		public static Hashtable permUnit_permType = new Hashtable();
		/**
		 * Filled on the first call, mapping every region type code to the Integer REGION.
		 */
		public static Hashtable getPermUnit_permType(){
			if(permUnit_permType.size()==0){
				permUnit_permType.put("co", new Integer(MMIUser.REGION));
				permUnit_permType.put("dv", new Integer(MMIUser.REGION));
				permUnit_permType.put("st", new Integer(MMIUser.REGION));
				permUnit_permType.put("ln", new Integer(MMIUser.REGION));
				permUnit_permType.put("kv", new Integer(MMIUser.REGION));
				permUnit_permType.put("bgroup", new Integer(MMIUser.REGION));
			}
			return permUnit_permType;
		}
		public static String ctrlTagPermission = null;
		/**
		 * Caches the configured string once it is non-null. Null gives false, "1" gives true and
		 * any other number gives false. Non-numeric text throws NumberFormatException.
		 */
		public static boolean getCtrlTagPermission(){
			if(ctrlTagPermission==null)
				ctrlTagPermission = VersionConfigure.getInstance().getVersionInfo("Permctrl_UserPerm_isPermCtrlWithTag").getValue();
			if(ctrlTagPermission==null) return false;
			if(Integer.parseInt(ctrlTagPermission)==1)
				return true;
			else return false;
		}
	    /**
	     * Reads the user's region name from the first matching row, then stores that region's rows
	     * on the user. With no row the name stays empty and the query still runs.
	     */
	    public static void initPermData(MMIUser user){
	    	String regionName = "";
			String tabName = "PERM_USER_REGION";
			Vector columNames = new Vector();
			columNames.add("regionname");
			String strName = "username";
			Vector res = new Vector();
			try {
				// Uses its own connection string, not the psbob_id handle, and any exception only
				// prints its trace.
				res = DataClient.RTDBRead("local,realtime,public,null", tabName, columNames, strName, user.getUserName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(res!=null&&res.size()>0){
				regionName = ((Vector)res.get(0)).get(0).toString();
			}
			user.setRegiondata(queryPerms(regionName));
	    }
	    /**
	     * Rows hold path, name, type and layer. On failure res stays null, so the user gets null
	     * rather than an empty vector.
	     */
	    private static Vector queryPerms(String regionName) {
			Vector columNames = new Vector();
			columNames.add("objpath");
			columNames.add("objname");
			columNames.add("objtype");
			columNames.add("objlayer");
			String strName = "regionname";
			Vector res = null;
			try {
				res = DataClient.RTDBRead("local,realtime,public,null", "PERM_RESREGION", columNames, strName, regionName);
			} catch (MidLayerAccessException e) {
				e.printStackTrace();
			}
			return res;
		} 
}
