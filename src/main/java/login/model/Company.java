/*
 * Top-level permission unit. Companies are loaded once into a static list, and each company lazily
 * links its districts from company-district pair rows, becoming their parent. getStations, getKVs
 * and getBays flatten the tree below it level by level, each built on the result of the one above.
 */
package login.model;

import java.util.Vector;

import login.MMIUser;

public class Company  extends PermUnit{	
	public static Vector companys;
	MMIUser user;

	public Company(String ID,String descr){
		super(ID,descr);
	}
	/**
	 * Returns the first company whose id or description equals name, or null if none matches.
	 */
	public static Company getCompany(MMIUser user,String name){
		Company com = null;
		for(int i=0;i<getAllCompany(user).size();i++){
			if(((Company)getAllCompany(user).get(i)).getId().equals(name) ||((Company)getAllCompany(user).get(i)).getDescr().equals(name)){
				com = (Company)(getAllCompany(user).get(i));
				break;
			}
		}
		return com;
	}
	/**
	 * Built once per process. user is assigned before expandChild because getChildren reads it. A
	 * null description column falls back to the id.
	 */
	public static Vector getAllCompany(MMIUser user){
		if(companys==null){
			companys = new Vector();
			Vector all_cos = user.getAll_cos();
			if(all_cos!=null&&all_cos.size()>0){
				for(int i=0;i<all_cos.size();i++){
					String id = ((Vector)all_cos.get(i)).get(0).toString();
					String descr = id;
					if(((Vector)all_cos.get(i)).get(1)!=null){
						descr = ((Vector)all_cos.get(i)).get(1).toString();
					}
					Company company = new Company(id,descr);
					company.user = user;
					company.expandChild();
					companys.add(company);
				}
			}
		}
		return companys;	
	}
	
	/**
	 * Each pair row is [company id, district key], and the key is resolved by id or description.
	 * Districts are shared cached objects, so setParent replaces any earlier parent.
	 */
	public Vector getChildren(){
		if(children==null){
			children = new Vector();
			Vector all_oo_co_dv = user.getAll_oo_co_dv();
			if(all_oo_co_dv!=null&&all_oo_co_dv.size()>0){
				for(int i=0;i<all_oo_co_dv.size();i++){
					String first = ((Vector)all_oo_co_dv.get(i)).get(0).toString();
					String second = ((Vector)all_oo_co_dv.get(i)).get(1).toString();
				if(first.equals(id)){
					District dv = District.getDistrict(user,second);
					if(dv!=null){
						dv.setParent(this);
						children.add(dv);
					}
				}
			}
		}
	}
		return children;
	}
	public PermUnit getParent(){
		return null;
	}
	public String getType(){
		return "co";
	}
	public String getPath(){
		return "";
	}
	public int getLayer(){
		return 1;
	}
	/**
	 * Skips nulls that a district returns but does not remove duplicates.
	 */
	public Vector getStations(){
		Vector sts = new Vector();
		for(int i=0;i<getChildren().size();i++){
			Vector dv_sts = ((District)getChildren().get(i)).geSts(user);
			for(int j=0;j<dv_sts.size();j++){
				if(dv_sts.get(j)!=null){
					sts.add(dv_sts.get(j));
				}
			}
		}
		return sts;
	}
    public boolean inScope(PermUnit pu) {
        return super.inScope(pu);
    }
    /**
     * Concatenates each station's children in station order.
     */
    public Vector getKVs(){
    	Vector kvs = new Vector();
    	Vector sts = getStations();
    	if(sts!=null&&sts.size()>0){
    		for(int i=0;i<sts.size();i++){
    			Vector st_kvs = ((Station)sts.get(i)).getChildren();
    			if(st_kvs!=null&&st_kvs.size()>0){
    				for(int j=0;j<st_kvs.size();j++){
    					kvs.add(st_kvs.get(j));
    				}
    			}
    		}
    	}
    	return kvs;
    }
    /**
     * Does the same flattening one level lower, over each voltage level's bays.
     */
    public Vector getBays(){
    	Vector bays = new Vector();
    	Vector kvs = getKVs();
    	if(kvs!=null&&kvs.size()>0){
    		for(int i=0;i<kvs.size();i++){
    			Vector kv_bays = ((KV)kvs.get(i)).getChildren();
    			if(kv_bays!=null&&kv_bays.size()>0){
    				for(int j=0;j<kv_bays.size();j++){
    					bays.add(kv_bays.get(j));
    				}
    			}
    		}
    	}
    	return bays;
    }
}
