/*
 * Models a station as a permission unit at layer 3. getAllStations builds one shared static list
 * from the first user it is given, and getStation searches that list by id or description.
 * getChildren attaches the matching KV objects as children, and getBays flattens the children of
 * those KVs.
 */
package login.model;

import java.util.Vector;

import login.MMIUser;

public class Station extends PermUnit{
	
	public Station(String id, String descr) {
		super(id, descr);
	}
	
	/**
	 * Returns the first station whose id or description equals key, or null when none match; the
	 * user only matters on the call that first fills the list.
	 */
	public static Station getStation(MMIUser user, String key) {
		Station result = null;
		for (int i = 0; i < getAllStations(user).size(); i++) {
			if (((Station) getAllStations(user).get(i)).getId().equals(key)
					|| ((Station) getAllStations(user).get(i)).getDescr().equals(key)) {
				result = (Station) getAllStations(user).get(i);
				break;
			}
		}
		return result;
	}
	
	public static Vector sts;

	MMIUser user;

	/**
	 * Each row of getAll_sts is a Vector with the id at index 0 and an optional description at
	 * index 1; a null description falls back to the id, so row ["S1", null] becomes
	 * Station("S1","S1"). Once sts is set, later calls return it whatever user is passed.
	 */
	public static Vector getAllStations(MMIUser user) {
		if (sts == null) {
			sts = new Vector();
			Vector ds = user.getAll_sts();
			if (ds != null && ds.size() > 0) {
				for (int i = 0; i < ds.size(); i++) {
					String id = ((Vector) ds.get(i)).get(0).toString();
					String descr = id;
					if (((Vector) ds.get(i)).get(1) != null) {
						descr = ((Vector) ds.get(i)).get(1).toString();
					}
					Station station = new Station(id, descr);
					// getChildren reads its station-to-KV pairs from this user.
					station.user = user;
					sts.add(station);
				}
			}
		}	
		return sts;
	}

	public Vector getChildren() {
		// Built once: rows of getAll_oo_st_kv are [station id, KV key], and only rows naming this
		// id add their KV, which also gets this station as parent.
		if (this.children == null) {
			this.children = new Vector();
			Vector kvs = user.getAll_oo_st_kv();
			if (kvs != null && kvs.size() > 0) {
				for (int i = 0; i < kvs.size(); i++) {
					String st = ((Vector) kvs.get(i)).get(0).toString();
					String kv = ((Vector) kvs.get(i)).get(1).toString();
					if (st.equals(this.id)) {
						KV k = KV.getKV(user, kv);
						if (k != null) {
							k.setParent(this);
							this.children.add(k);
						}
					}
				}
			}
		}
		return children;
	}
	
	public String getType() {
		return "st";
	}
	
	public String getPath() {
		// With parent "kv1" whose parent is "A", the path is "A/kv1"; with no parent it is empty.
		return this.getParent()==null?"":this.getParent().getParent().getId() + "/" + this.getParent().getId();
	}
	
	public int getLayer() {
		return 3;
	}
	
	public boolean inScope(PermUnit unit) {
		boolean result = false;
		if(super.inScope(unit)) {
			result = true;
		} else if (this.getParent()!=null && this.getParent().inScope(unit)) {
			result = true;
		}
		return result;
	}
	
	public Vector getBays() {
		Vector result = new Vector();
		Vector kvs = this.getChildren();
		if(kvs!=null && kvs.size()>0) {
			for(int i=0; i<kvs.size(); i++) {
				Vector bs = ((KV)kvs.get(i)).getChildren();
				if(bs!=null && bs.size()>0) {
					for(int j=0; j<bs.size(); j++) {
						result.add(bs.get(j));
					}
				}
			}
		}
		return result;
	}

}
