-- Schema and sample rows of the middle layer's stand-in database (support.DataClient runs this
-- on a new database): every table the code reads, and a small sample grid and set of users.
CREATE SCHEMA SysConfig;
CREATE SCHEMA EMS;

CREATE TABLE SysConfig.mmiuser (username VARCHAR(32) PRIMARY KEY, password VARCHAR(32));
INSERT INTO SysConfig.mmiuser VALUES ('admin', 'admin123'), ('operator', '123456');

CREATE TABLE SysConfig.interface (id INT PRIMARY KEY, mminame VARCHAR(32), descr VARCHAR(64), icon VARCHAR(64),
  address VARCHAR(128), classpath VARCHAR(256), classname VARCHAR(128), uitype VARCHAR(16), groupname VARCHAR(32));
INSERT INTO SysConfig.interface VALUES
  (1, 'permview', '权限查看', 'java.gif', 'permcontrol.html', 'target/classes/', 'example.PermView', 'Applet', '系统'),
  (2, 'alarm', '告警窗', 'java.gif', 'web/alarm.html', NULL, NULL, 'WebPage', '应用'),
  (3, 'picbrowser', '图形浏览', 'java.gif', 'picbrowser.jnlp', NULL, NULL, 'WebStartApp', '应用');

CREATE TABLE SysConfig.user_interface (username VARCHAR(32), interface VARCHAR(32), canread INT, canwrite INT, openonlogin INT);
INSERT INTO SysConfig.user_interface VALUES
  ('operator', 'permview', 1, 0, 0), ('operator', 'alarm', 1, 0, 0), ('operator', 'picbrowser', 1, 0, 0),
  ('admin', 'permview', 1, 1, 0), ('admin', 'alarm', 1, 1, 1), ('admin', 'picbrowser', 1, 1, 0),
  ('admin', 'login', 1, 1, 0), ('admin', 'permcontrol', 1, 1, 0), ('admin', 'datasource', 1, 1, 0),
  ('admin', 'torrolia', 1, 1, 0);

CREATE TABLE SysConfig.operperm (permid INT PRIMARY KEY, permname VARCHAR(32));
INSERT INTO SysConfig.operperm VALUES (1, '遥控'), (2, '置数'), (3, '挂牌');

CREATE TABLE EMS.perm_operperm (permid INT PRIMARY KEY, permname VARCHAR(32), ownermmi1 VARCHAR(32), ownermmi2 VARCHAR(32));
INSERT INTO EMS.perm_operperm VALUES (1, '遥控', 'permview', NULL), (2, '置数', 'permview', NULL), (3, '挂牌', 'picbrowser', 'permview');

CREATE TABLE EMS.perm_mmi_define (mminame VARCHAR(32) PRIMARY KEY, descr VARCHAR(64), icon VARCHAR(64), address VARCHAR(128),
  classpath VARCHAR(256), mainclass VARCHAR(128), uiType VARCHAR(16), groupname VARCHAR(32), propertyfile VARCHAR(64), supportjars VARCHAR(256));
INSERT INTO EMS.perm_mmi_define VALUES
  ('alarm', '告警窗', 'java.gif', 'web/alarm.html', NULL, NULL, 'WebPage', '应用', NULL, NULL),
  ('permview', '权限查看', 'java.gif', 'permcontrol.html', 'target/classes/', 'example.PermView', 'Applet', '系统', NULL, NULL);

CREATE TABLE EMS.PERM_CONFIG (REGION_GRANULARITY INT);
INSERT INTO EMS.PERM_CONFIG VALUES (5);

CREATE TABLE mng_node_info (node_id INT PRIMARY KEY, node_name VARCHAR(64));

CREATE TABLE sys_priv_user_d_def (user_id INT PRIMARY KEY, user_name VARCHAR(32), user_alias VARCHAR(32), user_descript VARCHAR(64),
  create_date BIGINT, expire_date BIGINT, reminds_days INT, card_id VARCHAR(32), user_group INT, is_group_leader INT,
  user_roles INT, user_privilege INT, resp_area INT, has_all_funcs INT);
INSERT INTO sys_priv_user_d_def VALUES
  (1, 'admin', '系统管理员', '管理全部功能', 1262304000000, 4102444800000, 30, 'C0001', 1, 1, 1, 9, 0, 1),
  (2, 'operator', '调度员', '北区调度', 1262304000000, 4102444800000, 30, 'C0002', 2, 0, 2, 3, 1, 0);

CREATE TABLE sys_priv_group_def (group_id INT PRIMARY KEY, group_name VARCHAR(32));
INSERT INTO sys_priv_group_def VALUES (1, '系统管理组'), (2, '调度组');

CREATE TABLE perm_user (user_name VARCHAR(32) PRIMARY KEY, user_group_id INT);
INSERT INTO perm_user VALUES ('admin', 1), ('operator', 2);

CREATE TABLE perm_group (group_id INT PRIMARY KEY, group_name VARCHAR(32));
INSERT INTO perm_group VALUES (1, '系统管理组'), (2, '调度组');

CREATE TABLE sys_priv_func_def (func_id INT PRIMARY KEY, func_name VARCHAR(32));
INSERT INTO sys_priv_func_def VALUES (101, '遥控操作'), (102, '修改定值'), (103, '告警确认');

CREATE TABLE sys_priv_user_func (user_name VARCHAR(32), func_id INT);
INSERT INTO sys_priv_user_func VALUES ('admin', 101), ('admin', 102), ('admin', 103), ('operator', 103);

CREATE TABLE PERM_USER_REGION (username VARCHAR(32), regionname VARCHAR(32));
INSERT INTO PERM_USER_REGION VALUES ('operator', '北区责任区');

CREATE TABLE PERM_RESREGION (regionname VARCHAR(32), objpath VARCHAR(128), objname VARCHAR(32), objtype VARCHAR(16), objlayer INT);
INSERT INTO PERM_RESREGION VALUES ('北区责任区', 'co1', 'dv1', 'dv', 2);

CREATE TABLE company (id VARCHAR(16) PRIMARY KEY, name VARCHAR(32));
INSERT INTO company VALUES ('co1', '华北电网公司');

CREATE TABLE subcontrolarea (id VARCHAR(16) PRIMARY KEY, name VARCHAR(32));
INSERT INTO subcontrolarea VALUES ('dv1', '北区'), ('dv2', '南区');

CREATE TABLE comp_subctrlarea (first_id VARCHAR(16), second_id VARCHAR(16));
INSERT INTO comp_subctrlarea VALUES ('co1', 'dv1'), ('co1', 'dv2');

CREATE TABLE substation (id VARCHAR(16) PRIMARY KEY, name VARCHAR(32), subarea_id VARCHAR(16));
INSERT INTO substation VALUES ('st1', '城北变', 'dv1'), ('st2', '河西变', 'dv1'), ('st3', '南郊变', 'dv2');

CREATE TABLE voltagelevel (id VARCHAR(16) PRIMARY KEY, name VARCHAR(32), st_id VARCHAR(16));
INSERT INTO voltagelevel VALUES ('kv1', '城北220kV', 'st1'), ('kv2', '城北110kV', 'st1'), ('kv3', '河西220kV', 'st2'), ('kv4', '南郊110kV', 'st3');

CREATE TABLE bay (id VARCHAR(16) PRIMARY KEY, name VARCHAR(32), vl_id VARCHAR(16));
INSERT INTO bay VALUES ('bay1', '城北2201间隔', 'kv1'), ('bay2', '城北1101间隔', 'kv2'), ('bay3', '河西2201间隔', 'kv3'), ('bay4', '南郊1101间隔', 'kv4');

CREATE TABLE st (id VARCHAR(16) PRIMARY KEY, descr VARCHAR(32));
INSERT INTO st VALUES ('st1', '城北变'), ('st2', '河西变'), ('st3', '南郊变');

CREATE TABLE ln (id VARCHAR(16) PRIMARY KEY, descr VARCHAR(32), st VARCHAR(16), zst VARCHAR(16));
INSERT INTO ln VALUES ('ln1', '城河线', 'st1', 'st2');

CREATE TABLE oo_r_dv_ln (dv_id VARCHAR(16), ln_id VARCHAR(16));
INSERT INTO oo_r_dv_ln VALUES ('dv1', 'ln1');

CREATE TABLE context_def (id VARCHAR(16) PRIMARY KEY, realtime INT);
INSERT INTO context_def VALUES ('realtime', 1), ('study', 0);

CREATE TABLE context_app (context_id VARCHAR(16), app_id VARCHAR(16));
INSERT INTO context_app VALUES ('realtime', 'pas'), ('realtime', 'scada'), ('study', 'pas');
