/*
 * Second-level permission unit. Districts load once into a static list, and each district lazily
 * gathers its stations from district-station pair rows, becoming their parent. getChildren mirrors
 * that station list. getStations, getKVs and getBays flatten the tree below, skipping null entries
 * at each step. inScope and getPath read the parent company that Company.getChildren sets.
 */
package login.model;

import java.util.Vector;

import login.MMIUser;

public class District extends PermUnit {
	public static Vector dvs;
	public Vector lines;

	public Vector sts;
	MMIUser user;
	public District(String ID,String descr){
		super(ID,descr);
	}
	public static District getDistrict(MMIUser user,String name){
		District dv = null;
		for(int i=0;i<getAllDvs(user).size();i++){
			if(((District)getAllDvs(user).get(i)).getId().equals(name) ||((District)getAllDvs(user).get(i)).getDescr().equals(name)){
				dv = (District)getAllDvs(user).get(i);
				break;
			}
		}
		return dv;
	}
	/**
	 * Built once per process and reused for every user, so each district keeps the first caller's
	 * user for its later lookups. A null description falls back to the id.
	 */
	public static Vector getAllDvs(MMIUser user){
		if(dvs==null){			
			dvs = new Vector();
			Vector all_dvs = user.getAll_dvs();
			if(all_dvs!=null&&all_dvs.size()>0){
				for(int i=0;i<all_dvs.size();i++){
					String id = ((Vector)all_dvs.get(i)).get(0).toString();
					String descr = id;
					if(((Vector)all_dvs.get(i)).get(1)!=null){
						descr = ((Vector)all_dvs.get(i)).get(1).toString();
					}
					District dv = new District(id,descr);
					dv.user = user;
					dvs.add(dv);
				}
			}
		}
		return dvs;
	}
	/**
	 * Copies geSts into children on the first call.
	 */
	public Vector getChildren(){
		if(children==null){
			children = new Vector();		
			for(int i=0;i<geSts(user).size();i++){
				children.add(geSts(user).get(i));
			}
		}
		return children;
	}
	public Vector getLines(MMIUser user){
		return lines;
	}
	/**
	 * A row [D1, S5] attaches the station matching S5 by id or description to district D1.
	 * Stations are shared cached objects, so setParent overrides any earlier parent. The list is
	 * kept in sts, so the user argument matters only on the first call.
	 */
	public Vector geSts(MMIUser user){
		if(sts==null){
			sts = new Vector();
			Vector all_oo_dv_st = user.getAll_oo_dv_st();
			if(all_oo_dv_st!=null&&all_oo_dv_st.size()>0){
				for(int i=0;i<all_oo_dv_st.size();i++){
					String first = ((Vector)all_oo_dv_st.get(i)).get(0).toString();
					String second = ((Vector)all_oo_dv_st.get(i)).get(1).toString();
					if(first.equals(id)){
						Station st = Station.getStation(user,second);
						if(st!=null){
							st.setParent(this);
							sts.add(st);
						}
					}
				}
			}
		}
		return sts;
	}
	public String getType(){
		return "dv";
	}
	/**
	 * Returns the parent company's id, or an empty string before a parent is set.
	 */
	public String getPath(){
		return this.getParent()==null?"":this.getParent().getId();
	}
	public int getLayer(){
		return 2;
	}
    /**
     * Checks its own match first, then the parent's.
     */
    public boolean inScope(PermUnit pu) {
    	boolean in = false;
		if(super.inScope(pu)){
			in = true;
		}else{
			if(this.getParent()!=null&&this.getParent().inScope(pu)){
				in = true;
			}
		}
		return in;


    }
    public Vector getStations(){
    	Vector sts = new Vector();
		for(int j=0;j<geSts(user).size();j++){
			if(geSts(user).get(j)!=null){
				sts.add(geSts(user).get(j));
			}
		}
    	return sts;
    }
    /**
     * Collects each station's non-null children in station order.
     */
    public Vector getKVs(){
    	Vector kvs = new Vector();
    	Vector sts = getStations();
    	if(sts!=null&&sts.size()>0){
    		for(int i=0;i<sts.size();i++){
    			Vector st_kvs = ((Station)sts.get(i)).getChildren();
    			if(st_kvs!=null&&st_kvs.size()>0){
    				for(int j=0;j<st_kvs.size();j++){
    					if(st_kvs.get(j)!=null)
    						kvs.add(st_kvs.get(j));
    				}
    			}
    		}
    	}
    	return kvs;
    }
    public Vector getBays(){
    	Vector bays = new Vector();
    	Vector kvs = getKVs();
    	if(kvs!=null&&kvs.size()>0){
    		for(int i=0;i<kvs.size();i++){
    			KV kv = (KV)kvs.get(i);
    			if(kv!=null){
        			Vector kv_bays = kv.getChildren();
        			if(kv_bays!=null&&kv_bays.size()>0){
        				for(int j=0;j<kv_bays.size();j++){
        					if(kv_bays.get(j)!=null)
        						bays.add(kv_bays.get(j));
        				}
        			}
    			}
    		}
    	}
    	return bays;
    }
}
