/*
 * Turns bay rows into leaf permission units held in one static list and found by id or
 * description. KV.getChildren sets each bay's parent, and getPath and inScope walk upward from
 * that parent.
 */
package login.model;

import java.util.Vector;

import login.MMIUser;

public class Bay extends PermUnit{
	public static Vector bays;
	public String kv_id;
	MMIUser user;
	
	public Bay(String ID,String descr){
		super(ID,descr);
	}
	/**
	 * Linear scan returning the first bay whose id or description equals name, or null if none
	 * matches.
	 */
	public static Bay getBay(MMIUser user,String name){
		Bay bay = null;
		for(int i=0;i<getAllbays(user).size();i++){
			if(((Bay)getAllbays(user).get(i)).getId().equals(name) ||((Bay)getAllbays(user).get(i)).getDescr().equals(name)){
				bay = (Bay)getAllbays(user).get(i);
				break;
			}
		}
		return bay;
	}
	/**
	 * Loaded once per process, so later calls ignore their user. A row [B1, null, K7] gives id and
	 * description B1 and kv_id K7. A null third column gives an empty kv_id.
	 */
	public static Vector getAllbays(MMIUser user){
		if(bays==null){			
			bays = new Vector();
			Vector allBays = user.getAll_bays();
			if(allBays!=null&&allBays.size()>0){
				for(int i=0;i<allBays.size();i++){
					String id = ((Vector)allBays.get(i)).get(0).toString();
					String descr = id;
					String kv_id = "";
					if(((Vector)allBays.get(i)).get(1)!=null){
						descr = ((Vector)allBays.get(i)).get(1).toString();
					}
					if(((Vector)allBays.get(i)).get(2)!=null){
						kv_id = ((Vector)allBays.get(i)).get(2).toString();
					}
					Bay bay = new Bay(id,descr);
					bay.kv_id = kv_id;
					bays.add(bay);
				}
			}
		}
		return bays;
	}
	public Vector getChildren() {
		return null;
	}
	public String getType(){
		return "bgroup";
	}
	/**
	 * Joins the ids of the ancestors four levels up, outermost first. Returns an empty string
	 * until a parent is set.
	 */
	public String getPath(){
		return this.getParent()==null?"":this.getParent().getParent().getParent().getParent().getId()+"/"+this.getParent().getParent().getParent().getId()+"/"+this.getParent().getParent().getId()+"/"+this.getParent().getId();
	}
	public int getLayer(){
		return 5;
	}
	/**
	 * If PermUnit's own check fails, it falls back to the parent's inScope, so the check climbs
	 * the chain.
	 */
	public boolean inScope(PermUnit permUnit) {
		boolean in = false;
		if(super.inScope(permUnit)){
			in = true;
		}else{
			if(this.getParent()!=null&&this.getParent().inScope(permUnit)){
				in = true;
			}
		}
		return in;
	}
}
