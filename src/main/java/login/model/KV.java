/*
 * Fourth-level permission unit. Voltage levels load once into a static list, and each one lazily
 * collects the bays whose voltage-level column equals its id, becoming their parent. getPath and
 * inScope use the ancestors above it.
 */
package login.model;

import java.text.DecimalFormat;
import java.util.Vector;

import login.MMIUser;

public class KV  extends PermUnit{
	public static Vector kvs;
	public float vl;
	MMIUser user;
	public static DecimalFormat df = new DecimalFormat("0.##");
	
	public KV(String ID,String descr){
		super(ID,descr);
	}
	public static KV getKV(MMIUser user,String name){
		KV kv = null;
		for(int i=0;i<getAllKVs(user).size();i++){
			if(((KV)getAllKVs(user).get(i)).getId().equals(name) ||((KV)getAllKVs(user).get(i)).getDescr().equals(name)){
				kv = (KV)getAllKVs(user).get(i);
				break;
			}
		}
		return kv;
	}
	
	/**
	 * Built once per process. Unlike Bay and District, a null name column is not replaced by the
	 * id and throws NullPointerException.
	 */
	public static Vector getAllKVs(MMIUser user){
		if(kvs==null){			
			kvs = new Vector();
			Vector allKvs = user.getAll_kvs();
			if(allKvs!=null&&allKvs.size()>0){
				for(int i=0;i<allKvs.size();i++){
					String id = ((Vector)allKvs.get(i)).get(0).toString();
					String name = ((Vector)allKvs.get(i)).get(1).toString();
					KV kv = new KV(id,name);
					kv.user = user;
					kvs.add(kv);
				}
			}
		}
		return kvs;
	}

	/**
	 * Scans every bay row, compares column 2 to this id and resolves column 0 through Bay.getBay.
	 * A null column 2 throws NullPointerException.
	 */
	public Vector getChildren(){
		if(children==null){
			children = new Vector();		
			Vector all_bays = user.getAll_bays();
			if(all_bays!=null&&all_bays.size()>0){
				for(int i=0;i<all_bays.size();i++){
					String bayId = ((Vector)all_bays.get(i)).get(0).toString();
					Object bay_vl = ((Vector)all_bays.get(i)).get(2);
					String kvId = bay_vl.toString();
					if(kvId.equals(id)){
						Bay bay = Bay.getBay(user,bayId);
						if(bay!=null){
							bay.setParent(this);
							children.add(bay);
						}
					}
				}
			}
			
		}
		return children;
	}
	public String getType(){
		return "kv";
	}
	/**
	 * Joins the ids of the ancestors three levels up, outermost first. Returns an empty string
	 * before a parent is set.
	 */
	public String getPath(){
		return this.getParent()==null?"":this.getParent().getParent().getParent().getId()+"/"+this.getParent().getParent().getId()+"/"+this.getParent().getId();
	}
	public int getLayer(){
		return 4;
	}
	public float getVl() {
		return vl;
	}
	public void setVl(float vl) {
		this.vl = vl;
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
}
