/*
 * Checks the permission queries other applications make: the function permissions of the logged-in
 * MMIUser, grid permissions derived from a user's region, and the static lookups of DataSource,
 * UserInfoManager, GetAllCKPDSU and the Result2 cursor. Services are started once for the class.
 * Some tests rename a table so that a query fails and put it back in finally.
 */
package login;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import login.model.DataSource;
import login.util.GetAllCKPDSU;
import login.util.Result2;
import mmiconsole.MMIConsole;
import support.DataClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** What the logged-in operator may do, as other applications ask it (jobs 12 and 14 to 18). */
public class PermissionsTest extends TestSupport {
	@BeforeClass
	public static void services() {
		MMIConsole.initServices();
	}

	/**
	 * A user built from a name alone, without a login, whose grid permissions are still read from
	 * the region tables.
	 */
	static MMIUser user(String name) {
		MMIUser user = new MMIUser();
		user.setUserName(name);
		return user;
	}

	@Test
	public void functionPermissionsComeFromTheLoginServiceAndAreCachedUntilTheNextLogin() throws Exception {
		assertEquals(0, LoginCtrl.getInstance().login("operator", "123456", "true").intValue());
		MMIUser user = LoginCtrl.getInstance().getLoginMMIUser();
		// 0 means granted; a known function that operator does not hold gives 3, and an unknown
		// one gives 1.
		assertEquals(0, user.hasPermission("告警确认"));
		assertEquals(3, user.hasPermission("遥控操作"));
		assertEquals(1, user.hasPermission("没有的功能"));
		// The new grant stays unseen while the cached answers last; userLogin reloads them.
		DataClient.RDBCommand("insert into sys_priv_user_func values ('operator', 101)");
		assertEquals(3, user.hasPermission("遥控操作"));
		MMIUser.userLogin("operator");
		assertEquals(0, user.hasPermission("遥控操作"));
	}

	@Test
	public void gridPermissionsFollowTheUsersRegion() throws Exception {
		// operator's region covers two stations and their three bays, and the checks here pass
		// when given descriptions.
		MMIUser district = user("operator");
		assertEquals(Arrays.asList("st1", "st2"), district.getHasPermStIDs());
		assertEquals(Arrays.asList("城北变", "河西变"), district.getHasPermStDescrs());
		assertEquals(Arrays.asList("bay1", "bay2", "bay3"), district.getHasPermBayIDs());
		assertTrue(district.hasStationPermission("城北变"));
		assertFalse(district.hasStationPermission("st3"));
		assertTrue(district.hasBayPermission("河西2201间隔"));
		assertFalse(district.hasBayPermission("bay4"));

		DataClient.RDBCommand("insert into PERM_USER_REGION values ('south', 'r-south'), ('all', 'r-all')");
		// south's region grants station st3 alone, which brings its single bay; r-all uses the id
		// all, which PermUnit.inScope treats as every unit.
		DataClient.RDBCommand("insert into PERM_RESREGION values ('r-south', 'co1/dv2', 'st3', 'st', 3),"
				+ " ('r-all', '', 'all', 'all', 0)");
		MMIUser station = user("south");
		assertEquals(Arrays.asList("st3"), station.getHasPermStIDs());
		assertEquals(Arrays.asList("bay4"), station.getHasPermBayIDs());
		assertTrue(station.hasBayPermission("bay4"));
		assertFalse(station.hasStationPermission("st1"));

		MMIUser all = user("all");
		assertEquals(Arrays.asList("st1", "st2", "st3"), all.getHasPermStIDs());
		assertEquals(4, all.getHasPermBayIDs().size());
		assertTrue(all.hasStationPermission("st3"));

		// admin gets no stations, so his list is empty and each check fails.
		MMIUser none = user("admin");
		assertTrue(none.getHasPermStIDs().isEmpty());
		assertFalse(none.hasStationPermission("st1"));
	}

	@Test
	public void dataSourceQueries() throws Exception {
		DataSource.main(new String[0]);
		assertEquals("[[1, 遥控, permview, null], [2, 置数, permview, null], [3, 挂牌, picbrowser, permview]]",
				DataSource.getAllPerm().toString());
		assertEquals(2, DataSource.getAllMMI().size());
		// With PERM_CONFIG emptied and the cached value reset to 0, getRegionGranularity reads
		// again and falls back to 3.
		assertEquals(5, DataSource.getRegionGranularity());
		DataClient.RDBCommand("delete from EMS.PERM_CONFIG");
		DataSource.regionGranularity = 0;
		assertEquals(3, DataSource.getRegionGranularity());
		assertEquals(Arrays.asList("study//pas", "realtime//pas", "realtime//scada"),
				Arrays.asList(DataSource.getContextBob()));
		assertEquals("场景", DataSource.getHashID_descr().get(MMIUser.CONTEXT));
		assertEquals(6, DataSource.getPermUnit_permType().size());
		assertFalse(DataSource.getCtrlTagPermission());
		// subStringVector drops the empty piece between the two commas.
		assertEquals(Arrays.asList("a", "b"), DataSource.subStringVector("a,,b", ","));
	}

	@Test
	public void userInfoManagerReadsTheUserTable() throws Exception {
		DataClient.RDBCommand("alter table sys_priv_user_d_def rename to users_away");
		// Holds a marker so that the assert below proves getUserInfo ran and returned null.
		final Object[] failed = {"not returned"};
		try {
			String message = dialogMessage(() -> failed[0] = UserInfoManager.getUserInfo("admin"));
			assertTrue(message, message.startsWith("读取用户信息失败"));
		} finally {
			DataClient.RDBCommand("alter table users_away rename to sys_priv_user_d_def");
		}
		assertNull(failed[0]);
		// A user can be read by id as well as by name.
		UserInfo operator = UserInfoManager.getUserInfo(2);
		assertEquals("operator", operator.getUserName());
		assertEquals("调度员", operator.getUserAlias());
		assertEquals(1262304000000L, operator.getCreateDate().getTime());
		UserInfo admin = UserInfoManager.getUserInfo("admin");
		assertEquals(1, admin.getGroupID());
		assertTrue(admin.isGroupLeader());
		assertTrue(admin.isHasAllFuncs());
		assertEquals(2, UserInfoManager.getAllUserName().size());
	}

	@Test
	public void getAllCKPDSUQueries() throws Exception {
		DataClient.RDBCommand("alter table st rename to st_away");
		try {
			// A missing st table gives an empty list rather than an exception.
			assertTrue(GetAllCKPDSU.getAllSid().isEmpty());
		} finally {
			DataClient.RDBCommand("alter table st_away rename to st");
		}
		assertEquals(Arrays.asList("遥控", "置数", "挂牌"), GetAllCKPDSU.getAllOperationPerms());
		assertEquals(Arrays.asList("城北变一次接线图", "picture/north.dis//城北变", "picture/north.dis//河西变",
				"南郊变一次接线图", "picture/south.dis//南郊变"), GetAllCKPDSU.getAllDisplaySet());
		assertEquals(Arrays.asList("城北变", "河西变", "南郊变"), GetAllCKPDSU.getAllSid());
		assertEquals(Arrays.asList("城北220kV", "城北110kV", "河西220kV", "南郊110kV"), GetAllCKPDSU.getAllVolLevel());
		assertEquals(Arrays.asList("permview", "alarm", "picbrowser"), GetAllCKPDSU.getAllUI());
		assertEquals(Arrays.asList("study//pas", "realtime//pas", "realtime//scada"), GetAllCKPDSU.getAllContext());
	}

	@Test
	public void result2CursorAndFieldPositions() throws Exception {
		Vector rows = new Vector();
		rows.add(new Vector(Arrays.asList("1", "a")));
		rows.add(new Vector(Arrays.asList("2", "b")));
		// Field names are matched ignoring case and surrounding spaces; getVector here yields only
		// the later row's value, after which next reports no more rows.
		Result2 rs = new Result2(rows, "id, Name");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt("ID"));
		assertEquals("a", rs.getString(" name "));
		assertEquals(Arrays.asList("b"), rs.getVector("name"));
		assertFalse(rs.next());
		try {
			rs.getString("missing");
			// A field that is not in the list throws SQLException.
			fail();
		} catch (SQLException e) {
		}
		// An empty result has no first row.
		assertFalse(new Result2(new Vector(), "").next());
	}
}
