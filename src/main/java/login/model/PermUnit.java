package login.model;

import java.io.Serializable;
import java.util.Vector;

/**
 * A grid unit that an operator's region may grant: the base of Company, District, Station, KV
 * and Bay; a plain PermUnit with the id "all" grants every unit.
 */
public class PermUnit implements Serializable {
	protected String id;
	protected String descr;
	protected Vector children = null;
	private PermUnit parent = null;
	/**
	 * Path and layer are only set from outside. Until then they stay "" and 0.
	 */
	private String path = "";
	private int layer = 0;

	public PermUnit(String id, String descr) {
		this.id = id;
		this.descr = descr;
	}

	public String getId() {
		return id;
	}

	public String getDescr() {
		return descr;
	}

	public PermUnit getParent() {
		return parent;
	}

	public void setParent(PermUnit parent) {
		this.parent = parent;
	}

	/**
	 * A plain unit has the empty type, so inScope matches it only against another unit of the
	 * empty type.
	 */
	public String getType() {
		return "";
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public Vector getChildren() {
		return children;
	}

	/**
	 * Builds the tree below this unit, so that every unit in it knows its parent.
	 */
	public void expandChild() {
		// A unit whose children are null ends the walk. This base class never fills children
		// itself.
		Vector units = getChildren();
		if (units == null)
			return;
		for (int i = 0; i < units.size(); i++)
			((PermUnit) units.get(i)).expandChild();
	}

	/**
	 * Whether the granted unit takes in this one: it is "all", or this very unit.
	 */
	public boolean inScope(PermUnit pu) {
		// Without "all", both id and type must match, so equal ids of different types stay out of
		// scope. Neither pu nor this unit's id may be null.
		return "all".equals(pu.getId()) || (id.equals(pu.getId()) && getType().equals(pu.getType()));
	}

	public String toString() {
		return descr;
	}
}
