/*
 * Wraps rows, a Vector of row Vectors, in a forward-only cursor with 1-based column access by
 * position or by name from a comma-separated field list.
 */
package login.util;

import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Result2 {
	
	Vector res = null;
	/**
	 * -1 means before the first row; next() must succeed before any getter reads a row.
	 */
	int curPos = -1;

	String fieldNames = null;

 

	public Result2(Vector res2, String fld) {
		res = res2;
		fieldNames = fld;
	}
	

	/**
	 * Matches case-insensitively after trimming, so "descr" in "id, descr" gives 2; an unknown
	 * name gives -1, which makes the getters throw SQLException.
	 */
	int getFieldPosition(String field) {
		StringTokenizer st = new StringTokenizer(fieldNames, ",");
		int index = 0;
		while (st.hasMoreTokens()) {
			String fld = st.nextToken().trim();
			if (fld.equalsIgnoreCase(field.trim())) {
				return index + 1;
			}
			index++;
		}
		return -1;
	}
	

	public int size() {
		return res.size();
		
	}
	

	public boolean next() throws SQLException {
		// For an empty result curPos -1 already equals size-1, so this returns false at once.
		if (curPos == res.size() - 1)
			return false;
		curPos++;
		return true;
	}

	public String getString(int pos) throws SQLException {
		try {
			Vector v = (Vector) res.elementAt(curPos);
			return v.elementAt(pos - 1).toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException("getString() method failed.");
		}
	}
	
	public int getInt(int pos) throws SQLException {
		try {
			Vector v = (Vector) res.elementAt(curPos);
			return Integer.parseInt(v.elementAt(pos - 1).toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException("getInt() method failed.");
		}
	}	
	
	
	/**
	 * Consumes the cursor from its current row, so a second call returns an empty Vector; a
	 * failing cell stops the column early.
	 */
	public Vector getColumn(int pos) {
		Vector result = new Vector();
		try {
			while (next()) {
				result.add(getString(pos));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getString(String fieldName) throws SQLException {
		int pos = getFieldPosition(fieldName);
		return getString(pos);
	}

	public int getInt(String fieldName) throws SQLException {
		int pos = getFieldPosition(fieldName);
		return getInt(pos);
	}
	
	public Vector getVector(String fieldName) {
		int pos = getFieldPosition(fieldName);
		return getColumn(pos);
	}
}
