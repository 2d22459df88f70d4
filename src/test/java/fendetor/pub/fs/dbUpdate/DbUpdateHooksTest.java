/*
 * Checks that the install hook FSDBAdjust.adjust and the upgrade hook
 * FSDBDataUpdate.doBeforeUpdateData copy the legacy file server settings into ufs.properties and
 * bring the old PostgreSQL tables up to date. Before each test, setup saves the original bytes of
 * ufs.properties and datasource.properties, registers the ufs_upgrade data source, copies three
 * legacy property files from the test resources, runs old-schema.sql and clears the cached
 * settings. After each test, restore writes those bytes back, removes the legacy files and clears
 * the cache again. The assertions read the schema back through information_schema over plain JDBC,
 * apart from the code under test.
 */
package fendetor.pub.fs.dbUpdate;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import fendetor.test.TestWebApp;

/**
 * The install and upgrade hooks on PostgreSQL. Each test builds the older tables (old-schema.sql)
 * in database ufs_upgrade (created by .ci/db), known to the tests' NC home as data source
 * ufs_upgrade, and puts the legacy file server settings (fileserverconfig/*.properties) there; the
 * legacy dsname names that data source. ufs.properties and datasource.properties are restored
 * afterwards.
 */
class DbUpdateHooksTest {

	/**
	 * Must match the data source entries appended in setup; assertSettingsSynced expects it as
	 * ufs.config.base.dsname.
	 */
	private static final String DS = "ufs_upgrade";
	/**
	 * Written into datasource.properties and also used by connect(), so the hooks and the
	 * assertions work on the same database.
	 */
	private static final String URL = "jdbc:postgresql://127.0.0.1:5432/ufs_upgrade";
	private static final String UFS = "ierp/sf/ufsconfig/ufs.properties";
	private static final String DATASOURCES = "ierp/bin/datasource.properties";
	/**
	 * Created in setup and deleted in restore, after the three files inside it.
	 */
	private static final String LEGACY = "ierp/sf/fileserverconfig";

	private Path home;
	/**
	 * Original file bytes, captured before each test and written back in restore, so later tests
	 * in the same JVM see unchanged settings.
	 */
	private byte[] ufsProperties;
	private byte[] dataSources;

	@BeforeEach
	void oldDatabaseAndSettings() throws Exception {
		home = TestWebApp.ncHome();
		ufsProperties = Files.readAllBytes(home.resolve(UFS));
		dataSources = Files.readAllBytes(home.resolve(DATASOURCES));
		// setProperty only replaces a line that already exists, so the datasources key must
		// already be in the file.
		TestWebApp.setProperty(DATASOURCES, "datasources", "design," + DS);
		// The leading newline keeps the first appended entry off the last existing line when the
		// file has no trailing newline.
		Files.write(home.resolve(DATASOURCES), ("\n" + DS + ".url=" + URL + "\n" + DS + ".user=ufs\n" + DS
				+ ".password=ufs\n").getBytes(UTF_8), StandardOpenOption.APPEND);
		Path legacy = Files.createDirectories(home.resolve(LEGACY));
		for (String name : new String[] { "fileserver.properties", "disk.properties", "ftp.properties" }) {
			// The resource is looked up relative to this class's package, under fileserverconfig/.
			try (InputStream in = getClass().getResourceAsStream("fileserverconfig/" + name)) {
				// REPLACE_EXISTING keeps a file left over from an interrupted run from aborting
				// setup.
				Files.copy(in, legacy.resolve(name), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		try (InputStream in = getClass().getResourceAsStream("old-schema.sql")) {
			// The whole script is sent as one statement string, so it depends on the driver
			// accepting several semicolon-separated statements in one execute.
			execute(new String(in.readAllBytes(), UTF_8));
		}
		// Clears the cached FileStorageConfig instances so the hooks read the files that were just
		// changed.
		TestWebApp.forgetSettings();
	}

	@AfterEach
	void restore() throws Exception {
		Files.write(home.resolve(UFS), ufsProperties);
		Files.write(home.resolve(DATASOURCES), dataSources);
		for (String name : new String[] { "fileserver.properties", "disk.properties", "ftp.properties" }) {
			Files.deleteIfExists(home.resolve(LEGACY).resolve(name));
		}
		// deleteIfExists on a folder only succeeds once it is empty, which is why the three files
		// are removed first.
		Files.deleteIfExists(home.resolve(LEGACY));
		TestWebApp.forgetSettings();
	}

	@Test
	void adjust() throws Exception {
		new FSDBAdjust().adjust("6.5");
		assertSettingsSynced();
		assertUpToDate();

		// a second run adds nothing twice, and its batch still runs: a row stored under the old
		// class name since then is renamed
		Map<String, String> columns = columns();
		// Puts every row back under the old class name so the second run has something to rename.
		execute("update bap_fs_header set ext_type='uap.pub.bap.fs.domain.ext.BaFileStoreExt'");
		new FSDBAdjust().adjust("6.5");
		// An equal map shows the second run neither added nor changed any column.
		assertEquals(columns, columns());
		assertUpToDate();
	}

	@Test
	void doBeforeUpdateData() throws Exception {
		new FSDBDataUpdate().doBeforeUpdateData("6.3", "6.5");
		assertSettingsSynced();
		assertUpToDate();
	}

	@Test
	void unconfiguredDataSourceLeavesDatabaseUntouched() throws Exception {
		// The dsname now names a data source that is not configured; the settings are still
		// copied, but the tables must stay as old-schema.sql left them.
		TestWebApp.setProperty(LEGACY + "/fileserver.properties", "dsname", "nosuch");
		Map<String, String> columns = columns();
		new FSDBAdjust().adjust("6.5");
		new FSDBDataUpdate().doBeforeUpdateData("6.3", "6.5");
		assertEquals("nosuch", ufsProperties().getProperty("ufs.config.base.dsname"));
		assertEquals(columns, columns());
		// The row keeps the old class name and fileversion 2, the values that assertUpToDate
		// expects to change to the new class name and 1.
		assertEquals("uap.pub.bap.fs.domain.ext.BaFileStoreExt|2", row("select ext_type, fileversion from bap_fs_header"));
	}

	private void assertSettingsSynced() throws Exception {
		Properties ufs = ufsProperties();
		String[][] expected = { { "ufs.config.base.host", "10.0.0.8" }, { "ufs.config.base.port", "9090" },
				{ "ufs.config.base.dsname", DS }, { "ufs.config.base.storetype", "ftp" },
				{ "ufs.config.base.filePK", "true" }, { "ufs.config.access.https", "false" },
				{ "ufs.config.disk.directory", "D:/nchome/fileserver" }, { "ufs.config.disk.policy", "bydate" },
				{ "ufs.config.ftp.username", "ftpuser" }, { "ufs.config.ftp.password", "ftpsecret" },
				{ "ufs.config.ftp.address", "10.0.0.9" }, { "ufs.config.ftp.port", "21" },
				{ "ufs.config.ftp.transmode", "binary" } };
		for (String[] e : expected) {
			// The key is passed as the failure message, so a mismatch names the setting.
			assertEquals(e[1], ufs.getProperty(e[0]), e[0]);
		}
	}

	private void assertUpToDate() throws Exception {
		Map<String, String> c = columns();
		// Expected strings use the columns() format; numeric has no character length, so numeric
		// with default 1 reads as numeric default 1.
		assertEquals("numeric default 1", c.get("bap_fs_body.version"));
		assertEquals("numeric default 0", c.get("bap_fs_body.cryptoflag"));
		assertEquals("numeric default 0", c.get("bap_fs_body.compressflag"));
		assertEquals("bytea", c.get("bap_fs_body.secretkey"));
		assertEquals("character varying(1000)", c.get("bap_fs_header.name"));
		// The default of tb_uw_lfwfile.ts is written as PostgreSQL reports it, while tb_docfile.ts
		// must end up with no default.
		String ts = "character(19) default to_char(CURRENT_TIMESTAMP, 'yyyy-mm-dd hh24:mi:ss'::text)";
		assertEquals(ts, c.get("tb_uw_lfwfile.ts"));
		assertEquals("numeric default 0", c.get("tb_uw_lfwfile.dr"));
		assertEquals("character(19)", c.get("tb_docfile.ts"));
		assertEquals("numeric default 0", c.get("tb_docfile.dr"));
		assertEquals("fendetor.pub.fs.domain.ext.BaFileStoreExt|1",
				row("select ext_type, fileversion from bap_fs_header"));
		// Loading the stored class name shows that the renamed value names a class on the test
		// classpath.
		assertNotNull(Class.forName(row("select ext_type from bap_fs_header")));
		assertEquals("1", row("select version from bap_fs_body"));
		// Existing rows are filled as well: dr becomes 0 and ts holds a 19-character timestamp.
		assertEquals("0|19", row("select dr, length(ts) from tb_uw_lfwfile"));
	}

	private Properties ufsProperties() throws Exception {
		Properties p = new Properties();
		// Reading through a UTF-8 Reader avoids the ISO-8859-1 decoding that Properties.load
		// applies to a byte stream.
		try (Reader in = Files.newBufferedReader(home.resolve(UFS), UTF_8)) {
			p.load(in);
		}
		return p;
	}

	/** table.column -> type[(length)][ default ...] of the tables of old-schema.sql */
	private static Map<String, String> columns() throws Exception {
		// A TreeMap sorts the keys, so a failed equality shows the two maps in the same order.
		Map<String, String> columns = new TreeMap<String, String>();
		try (Connection con = connect(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select table_name, column_name, data_type, character_maximum_length,"
						+ " column_default from information_schema.columns where table_schema='public'")) {
			while (rs.next()) {
				// Example: a varchar(1000) column with no default gives character varying(1000); a
				// numeric column with default 1 gives numeric default 1.
				String type = rs.getString(3) + (rs.getString(4) == null ? "" : "(" + rs.getString(4) + ")")
						+ (rs.getString(5) == null ? "" : " default " + rs.getString(5));
				columns.put(rs.getString(1) + "." + rs.getString(2), type);
			}
		}
		return columns;
	}

	/** The columns of the first row joined by |. */
	private static String row(String sql) throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// The result of next() is not checked, so an empty result fails on the getString call
			// that follows.
			rs.next();
			StringBuilder row = new StringBuilder(rs.getString(1));
			// JDBC columns are numbered from 1; a null in a later column is appended as the text
			// null.
			for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
				row.append('|').append(rs.getString(i));
			}
			return row.toString();
		}
	}

	private static void execute(String sql) throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			// Each helper opens its own auto-commit connection, so a change is visible to the next
			// query.
			st.execute(sql);
		}
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection(URL, "ufs", "ufs");
	}
}
