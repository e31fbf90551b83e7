/*
 * Holds a logged-in user's account fields and answers permission questions in two ways. Function
 * permissions are return codes fetched from the remote "loginService" and cached in a static map
 * that every instance shares. userLogin clears that map and, once per class, starts a timer that
 * re-queries each cached entry. Unit permissions come from getRegion, which lazily builds the
 * user's PermUnit list from DataSource rows. The station and bay queries expand that list through
 * Company, District, Station, KV and Bay children.
 */
package login;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import login.model.Bay;
import login.model.Company;
import login.model.DataSource;
import login.model.District;
import login.model.KV;
import login.model.PermUnit;
import login.model.Station;

import support.custominfo.PrivInfo;
import support.custominfo.PrivInfoSet;
import support.interoper.ServiceManager;
import support.interoper.ServiceNotFoundException;

public class MMIUser implements Serializable {
	private static final long serialVersionUID = 991010029339333L;
	private String userName;
	private String userID;
	private String password;
	private String areaName;
	private int roles;
	/**
	 * Keyed by function id, valued by the code havepriv returned; static, so every MMIUser reads
	 * and fills the same cache, and codes stay until userLogin clears them.
	 */
	private static final Map<Integer,Integer> permissionMap = new HashMap<Integer, Integer>();
	/**
	 * Created on the first userLogin and never replaced afterwards, so later logins reuse the
	 * running timer.
	 */
	private static Timer updatePermissionMapTimer = null;
	/**
	 * Name the timer uses when re-querying cached codes; set by userLogin, separate from the
	 * instance userName used for first lookups.
	 */
	private static String currentUserName = null;

	/**
	 * A function name that PrivInfoSet does not know yields 1 without calling havepriv; otherwise
	 * the name is mapped to its function id and answered from the cache or the service.
	 */
	public int hasPermission(String funcName) {
		PrivInfo target = PrivInfoSet.getPrivInfo(funcName);
		if (target == null) {
			return 1;
		}
		return hasPermission(target.getFuncID());
	}
	/**
	 * A cached code is returned without a remote call. On a miss the service is asked with this
	 * instance's userName and the id as a decimal string, e.g. id 42 sends {userName, "42"}, and
	 * the answer is cached.
	 */
	private int hasPermission(int funcID) {
		if(permissionMap.containsKey(funcID)) {
			return permissionMap.get(funcID);
		}
		// Returned when the service cannot be found or invoked; because put runs only after a
		// successful call, failures are not cached and the next check retries.
		int returnCode = 1;
		try {
			returnCode = getReturnCode(new String[]{userName, funcID + ""});
			permissionMap.put(funcID, returnCode);
		} catch (ServiceNotFoundException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return returnCode;
	}

	/**
	 * Clearing the cache here keeps codes fetched for the previous user from answering for the new
	 * one.
	 */
	public static void userLogin(String currentUserName) {
		MMIUser.currentUserName = currentUserName;
		if(!MMIUser.permissionMap.isEmpty()) MMIUser.permissionMap.clear();
		// The null check starts the timer only once, however many times users log in.
		if(MMIUser.updatePermissionMapTimer == null) {
			startUpdatePermissionMapTimer();
		}
	}

	// Every five minutes, re-query the cached permissions and refresh changed return codes
	private static void startUpdatePermissionMapTimer() {
		MMIUser.updatePermissionMapTimer = new Timer("updatePermissionMapTimer");
		updatePermissionMapTimer.schedule(new TimerTask() {
			public void run() {
				try {
					// Updating through setValue changes values only, so the loop can walk the live
					// entry set without copying it.
					final Set<Map.Entry<Integer,Integer>> entrys = MMIUser.permissionMap.entrySet();
					for(Map.Entry<Integer,Integer> entry : entrys) {
						final int returnCode = MMIUser.getReturnCode(new String[]{MMIUser.currentUserName, String.valueOf(entry.getKey())});
						if(entry.getValue() != returnCode) {
							entry.setValue(returnCode);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 300000, 300000);
	}

	/**
	 * Calls the havepriv operation of the loginService service with args as {user name, function
	 * id} and unboxes the Integer it returns.
	 */
	public static int getReturnCode(String[] args) throws ServiceNotFoundException, RemoteException {
		return (Integer)ServiceManager.invoke("loginService", "havepriv", args);
	}

	private void logger(int funcID, long start) {
		long time_used = System.currentTimeMillis() - start;
		System.err.println("**************hasPermission  ="+time_used+"   "+funcID);
	}

	public int hasPrivilege() {
		return 0;
	}

	public MMIUser() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getRoles() {
		return roles;
	}

	public void setRoles(int roles) {
		this.roles = roles;
	}

	public static final int FINGER_PRINT_SIZE = 32;
	/**
	 * Starts as an empty 32-byte array; setFingerPrint stores the caller's array reference, so
	 * later changes made by the caller show through getFingerPrint.
	 */
	private byte[] fingerPrint = new byte[FINGER_PRINT_SIZE];

	/**
	 * setFingerPrint
	 *
	 * @param fp byte[]
	 */
	public void setFingerPrint(byte[] fp) {
		fingerPrint = fp;
	}

	/**
	 * getFingerPrint
	 *
	 * @return byte[]
	 */
	public byte[] getFingerPrint() {
		return fingerPrint;
	}

	public static void main(String[] args) {

	}

	public boolean canOpenFile(String type) {
		return true;
	}

	public boolean hasOperationPerm(String typeName) {
		return false;
	}

	public Vector getSid() {
		return null;
	}

	public boolean hasPermission(String tag1, String tag2) {
		return true;
	}

	public String getRoleName() {
		return null;
	}

	public String getAREAREGION() {
		return null;
	}

	public boolean hasOperationPerm(String operate, String type, String id) {
		return false;
	}

	/**
	 * return <b>true</b> : if the current user has access to the given unit
	 * <b>false</b>: otherwise.
	 */
	private boolean hasPermission(int index, String id, String type) {
		boolean ret = false;
		// For REGION this is the lazily built list from getRegion; the looked-up unit is tested
		// against each entry and the first inScope match answers true, while a null lookup or null
		// list gives false.
		Vector perms = getPerms(index);
		PermUnit pm = DataSource.getPermObject(this, id, type);
		if (pm != null && perms != null) {
			for (int i = 0; i < perms.size(); i++) {
				if (pm.inScope((PermUnit) perms.get(i))) {
					return true;
				}
			}
			return ret;
		}
		return ret;
	}

	/**
	 * Only type REGION has data; any other type gives an empty vector.
	 */
	public Vector getPerms(int type) {
		Vector ret = new Vector();

		switch (type) {
		case REGION:
			return getRegion();

		default:
			return ret;
		}

	}

	/**
	 * Passes the name (or id) of the unit and BAY as its type, in the order the private
	 * hasPermission declares.
	 */
	public boolean hasBayPermission(String bay_name) {
		return this.hasPermission(REGION, bay_name, BAY);
	}

	/**
	 * Same check as hasBayPermission, with the station type ST.
	 */
	public boolean hasStationPermission(String st_name) {
		return this.hasPermission(REGION, st_name, ST);
	}

	/**
	 * getHasPermStIDs
	 * @return Vector
	 */
	public Vector getHasPermStIDs() {
		// Maps the stations from getHasPermStPermUnits to their ids, keeping that order and any
		// repeats.
		Vector hasPermStIDs = new Vector();
		Vector hasperm = getHasPermStPermUnits();
		for (int i = 0; i < hasperm.size(); i++) {
			hasPermStIDs.add(((Station) hasperm.get(i)).getId());
		}
		return hasPermStIDs;
	}

	/**
	 * As getHasPermStIDs, but collects each station's description.
	 */
	public Vector getHasPermStDescrs() {
		Vector hasPermStDescrs = new Vector();
		Vector hasperm = getHasPermStPermUnits();
		for (int i = 0; i < hasperm.size(); i++) {
			hasPermStDescrs.add(((Station) hasperm.get(i)).getDescr());
		}
		return hasPermStDescrs;
	}

	/**
	 * Bay counterpart of getHasPermStIDs, over getHasPermBayPermUnits.
	 */
	public Vector getHasPermBayIDs() {
		Vector hasPermBayIDs = new Vector();
		Vector hasperm = getHasPermBayPermUnits();
		for (int i = 0; i < hasperm.size(); i++) {
			hasPermBayIDs.add(((Bay) hasperm.get(i)).getId());
		}
		return hasPermBayIDs;
	}

	/**
	 * The only index getPerms resolves; the string constants below are unit type codes passed to
	 * DataSource.getPermObject, as ST and BAY are by the station and bay checks.
	 */
	public static final int REGION = 1;
	public static final String ST = "st";
	public static final String BAY = "bgroup";
	public static final String KV = "kv";
	public static final String LN = "ln";
	public static final String DV = "dv";
	public static final String CO = "co";

	public static final String DISPLAYSET = null;
	public static final String CONTEXT = "context";
	public static final String CanWrite = null;
	public static final String UI = null;

	public String CtrlVollevel;
	public String oVersion; // version code
	/**
	 * Cached result of getRegion; a null or empty list makes the next getRegion call rebuild it.
	 */
	protected Vector region = null; // all user's UnitPerm;
	/**
	 * Rows of [path, class name, id, layer] that getRegion turns into PermUnits.
	 */
	private Vector regiondata=new Vector();//data of region
	private Vector all_cos = new Vector(); // none general unit

	private Vector all_dvs = new Vector(); // none general unit

	private Vector all_sts = new Vector(); // none general unit

	private Vector all_kvs = new Vector(); // none general unit

	private Vector all_bays = new Vector(); // none general unit

	private Vector all_oo_co_dv = new Vector(); // (String)id order by PermUnit

	private Vector all_oo_dv_st = new Vector(); // (String)id order by PermUnit

	private Vector all_oo_st_kv = new Vector(); // (String)id order by PermUnit

	public Vector getDefaultSet() {
		return null;
	}

	public Vector getVollevel() {
		return null;
	}

	public Vector getRegiondata() {
		return regiondata;
	}

	public void setRegiondata(Vector regiondata) {
		this.regiondata = regiondata;
	}

	public static String AREAREGION = null;

	public Vector getRegion() {
		// Rebuilds when null or empty, so a user whose region stays empty repeats the whole load,
		// including initRegion and both DataSource calls, on every call.
		if (region == null || region.size() == 0) {
			region = new Vector();

			// Runs before Company.getAllCompany and DataSource.initPermData, which both receive
			// this user, and regiondata is read only after all three.
			initRegion();
			Company.getAllCompany(this);
			DataSource.initPermData(this);

			if (regiondata != null && regiondata.size() > 0) {
				for (int i = 0; i < regiondata.size(); ++i) {
					Vector v = (Vector) regiondata.get(i);
					// Missing columns become "" or layer 0, and a non-numeric layer makes
					// Integer.parseInt throw out of getRegion. Example: row ["/a/b", "st", "S1",
					// "2"] looks up class "st" with id "S1", then sets path "/a/b" and layer 2.
					String path = v.get(0) == null ? "" : v.get(0).toString();
					String classname = v.get(1) == null ? "" : v.get(1).toString();
					String id = v.get(2) == null ? "" : v.get(2).toString();
					int layer = v.get(3) == null ? 0 : Integer.parseInt(v.get(3).toString());
					PermUnit pm = DataSource.getPermObject(this, classname, id);
					// Rows whose lookup returns null are dropped, so region can hold fewer units
					// than regiondata has rows.
					if (pm != null) {
						pm.setPath(path);
						pm.setLayer(layer);
						region.add(pm);
					}
				}
			}
		}
		return region;
	}

	public Vector getHasPermStPermUnits() {
		//StationTrust permit
		Vector hasperm = new Vector();
		// After the first build, each getRegion call returns the cached list while it is
		// non-empty.
		if (getRegion() != null && getRegion().size() > 0) {
			for (int i = 0; i < getRegion().size(); ++i) {
				PermUnit pm = (PermUnit) getRegion().get(i);
				// An "all" unit adds every non-blank station from Station.getAllStations to what
				// earlier units gave and returns at once, so later units are not examined.
				if (pm.getId().equals("all")) {
					Vector hasstation = Station.getAllStations(this);
					for (int j = 0; j < hasstation.size(); ++j) {
						if (hasstation.get(j) == null ||
							"".equals(hasstation.get(j).toString().trim())) {
							continue;
						}
						hasperm.add(hasstation.get(j));
					}
					return hasperm;
				}
				// Company and District units add their non-blank stations, a Station unit adds
				// itself, and other unit types add nothing; repeats are not removed.
				if (pm instanceof Company) {
					Vector station = ( (Company) pm).getStations();
					for (int j = 0; j < station.size(); ++j) {
						if (station.get(j) == null ||
							"".equals(station.get(j).toString().trim())) {
							continue;
						}
						hasperm.add(station.get(j));
					}
				}
				else if (pm instanceof District) {
					Vector station = ( (District) pm).getStations();
					for (int j = 0; j < station.size(); ++j) {
						if (station.get(j) == null ||
							"".equals(station.get(j).toString().trim())) {
							continue;
						}
						hasperm.add(station.get(j));
					}
				}
				else if (pm instanceof Station) {
					if (pm == null || "".equals(pm.toString().trim())) {
						continue;
					}
					hasperm.add(pm);
				}
			}
			return hasperm;
		}
		return hasperm;
	}

	public Vector getHasPermBayPermUnits() {
		//StationTrust permit
		Vector hasperm = new Vector();
		if (getRegion() != null && getRegion().size() > 0) {
			for (int i = 0; i < getRegion().size(); ++i) {
				PermUnit pm = (PermUnit) getRegion().get(i);
				// As in getHasPermStPermUnits, an "all" unit appends every non-blank bay from
				// Bay.getAllbays and ends the scan.
				if (pm.getId().equals("all")) {
					Vector hasbay = Bay.getAllbays(this);
					for (int j = 0; j < hasbay.size(); ++j) {
						if (hasbay.get(j) == null ||
							"".equals(hasbay.get(j).toString().trim())) {
							continue;
						}
						hasperm.add(hasbay.get(j));
					}
					return hasperm;
				}
				// Company, District and Station units add their bays, a KV unit adds its children
				// and a Bay unit adds itself, skipping null or blank entries and keeping repeats.
				if (pm instanceof Company) {
					Vector bay = ( (Company) pm).getBays();
					for (int j = 0; j < bay.size(); ++j) {
						if (bay.get(j) == null ||
							"".equals(bay.get(j).toString().trim())) {
							continue;
						}
						hasperm.add(bay.get(j));
					}
				}
				else if (pm instanceof District) {
					Vector bay = ( (District) pm).getBays();
					for (int j = 0; j < bay.size(); ++j) {
						if (bay.get(j) == null ||
							"".equals(bay.get(j).toString().trim())) {
							continue;
						}
						hasperm.add(bay.get(j));
					}
				}
				else if (pm instanceof Station) {
					Vector bay = ( (Station) pm).getBays();
					for (int j = 0; j < bay.size(); ++j) {
						if (bay.get(j) == null ||
							"".equals(bay.get(j).toString().trim())) {
							continue;
						}
						hasperm.add(bay.get(j));
					}
				}
				else if (pm instanceof KV) {
					Vector bay = ( (KV) pm).getChildren();
					for (int j = 0; j < bay.size(); ++j) {
						if (bay.get(j) == null ||
							"".equals(bay.get(j).toString().trim())) {
							continue;
						}
						hasperm.add(bay.get(j));
					}
				}
				else if (pm instanceof Bay) {
					if (pm == null || "".equals(pm.toString().trim())) {
						continue;
					}
					hasperm.add(pm);
				}
			}
			return hasperm;
		}
		return hasperm;
	}

	/**
	 * Replaces each all_* list with the one DataSource returns; the getters below return these
	 * lists, which stay empty vectors until this runs.
	 */
	public void initRegion() {
		all_cos = DataSource.getAllCos();
		all_dvs = DataSource.getAll_dvs();
		all_sts = DataSource.getAll_sts();
		all_kvs = DataSource.getAll_kvs();
		all_bays = DataSource.getAll_bays();
		all_oo_co_dv = DataSource.getAll_oo_co_dv();
		all_oo_dv_st = DataSource.getAll_oo_dv_st();
		all_oo_st_kv = DataSource.getAll_oo_st_kv();

	}

	public Vector getAll_cos() {
		return all_cos;
	}

	public Vector getAll_dvs() {
		return this.all_dvs;
	}

	public Vector getAll_sts() {
		return all_sts;
	}

	public Vector getAll_kvs() {
		return all_kvs;
	}

	public Vector getAll_oo_co_dv() {
		return all_oo_co_dv;
	}

	public Vector getAll_oo_dv_st() {
		return all_oo_dv_st;
	}

	public Vector getAll_oo_st_kv() {
		return all_oo_st_kv;
	}

	public Vector getAll_bays() {
		return all_bays;
	}

}
