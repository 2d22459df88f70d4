/*
 * Serves a web admin console for a file storage service. doGet checks a username and password,
 * marks the session with a listener attribute and forwards to manage.html. doPost accepts only
 * sessions carrying that marker and dispatches on the operType parameter. Its handlers edit or
 * sync ufs.properties under the home directory, probe MongoDB and the remote storage service, bulk
 * import and export files, manage modules and their RSA keys, and read request logs or the server
 * log file. Most handlers parse a comma-separated key=value string, hand-build a JSON or text
 * reply, and flush and close the writer in a finally block. The three service fields start null
 * and are filled on first use through their getters, then reused by every later request to this
 * servlet instance.
 */
package uap.pub.fs.console;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.core.conf.ClusterConf;
import nc.bs.framework.core.conf.Configuration;
import nc.bs.framework.core.conf.ServerConf;
import nc.bs.framework.server.BusinessAppServer;
import nc.bs.logging.Logger;
import nc.jdbc.framework.exception.DbException;
import nc.vo.ml.NCLangRes4VoTransl;
import nc.vo.pub.lang.UFDateTime;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import uap.ae.pub.crypto.RSAKeysGenerator;
import fendetor.bs.fs.framework.service.ConfFileReader;
import fendetor.bs.fs.framework.service.ConfFileWriter;
import fendetor.bs.fs.framework.service.FsClusterSync;
import fendetor.pub.fs.console.FsSessionBindingListener;
import fendetor.pub.fs.console.SuperUserVerify;
import fendetor.pub.fs.client.FileStorageClient;
import fendetor.pub.fs.client.RestFileTransfer;
import uap.pub.fs.docCenter.DcUpdateToFs;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.basic.FileVersion;
import fendetor.pub.fs.domain.basic.ModuleStorageCache;
import fendetor.pub.fs.domain.basic.ModuleVO;
import fendetor.pub.fs.domain.basic.QueryParams;
import fendetor.pub.fs.domain.basic.RequestInfo;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.imex.service.FileImExVO;
import uap.pub.fs.imex.service.ImportExportUtils;
import uap.pub.fs.meta.service.IFileMetaQueryService;
import fendetor.pub.fs.meta.service.ILogQueryService;
import fendetor.pub.fs.module.service.IModuleQueryService;
import fendetor.pub.fs.prop.service.FsPropertyReader;
import fendetor.pub.fs.util.FileStorageUtil;
import fendetor.pub.fs.util.FsLogger;
import fendetor.pub.fs.util.FsServiceUtil;

/**
 * File Storage Manage Console
 * 
 */
@WebServlet("/FsConsoleService")
public class FsConsoleService extends HttpServlet {
  private static final long serialVersionUID = 1L;
  /**
   * Metadata query service; starts null, so read it only through getQueryService, which fills it
   * on first use.
   */
  private IFileMetaQueryService queryService;
  /**
   * Module service used by the module handlers; starts null and is filled by
   * getModuleQueryService.
   */
  private IModuleQueryService moduleQueryService;
  /**
   * Log service for the request-log handlers; starts null and is filled by getLogQueryService.
   */
  private ILogQueryService logQueryService;

  /**
   * entrance for file storage managed console. It verifies username and
   * password, if user's information is correct, the request is forwarded to
   * manage.html, otherwise, the browser is redirected to console.html.
   * 
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setCharacterEncoding("UTF-8");
    response.setContentType("text/html;charset=utf-8");
    String username = request.getParameter("username");
    String password = request.getParameter("password");

    // Either parameter may be null when absent; it is passed through unchanged, and
    // SuperUserVerify alone decides the result.
    boolean isLegalUser = SuperUserVerify.checkUserPassword(username, password);
    // Records the username and the verdict but never the password.
    FsLogger.error("checkUserPassword: username=" + username + ", isLegalUser=" + isLegalUser);
    if (isLegalUser) {
      /*
       * username and password are correct.
       */
      HttpSession session = request.getSession();
      // The session id is captured now so the listener created below is tied to this session.
      String sessionId = session.getId();
      // 1800 seconds is a 30-minute idle limit, after which the session and its login marker
      // expire.
      session.setMaxInactiveInterval(1800);
      /*
       * set session binding lister for monitoring session event, and collecting
       * data.
       */
      session.setAttribute("FsSessionBindingListener", new FsSessionBindingListener(sessionId, username));
      ServletContext sc = this.getServletContext();
      // Forwarding rather than redirecting serves manage.html inside this request, so the browser
      // keeps the servlet URL.
      RequestDispatcher rd = sc.getRequestDispatcher("/manage.html");
      rd.forward(request, response);
    } else {
      /*
       * username or password are not correct.
       */
      response.sendRedirect(request.getContextPath() + "/console.html");
    }
  }

  /**
   * Every console action arrives here as a POST. Unknown operType values match no case and leave
   * the response empty.
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    /*
     * only a user logged in by doGet may operate.
     */
    HttpSession session = request.getSession(false);
    // getSession(false) never creates a session, so a visitor who skipped doGet has none and is
    // sent back to the login page before any handler runs.
    if (session == null || session.getAttribute("FsSessionBindingListener") == null) {
      response.sendRedirect(request.getContextPath() + "/console.html");
      return;
    }
    // operType must be present, since switching on a null String throws NullPointerException.
    String operType = request.getParameter("operType");
    // Case labels must match the client exactly, including the spelling "clearlLogData".
    switch (operType) {
    case "logout":
      logoutAction(request, response);
      break;
    case "sysConf":
      sysConfAction(request, response);
      break;
    case "syncConfig":
      syncConfigAction(request, response);
      break;
    case "displayConf":
      displayConfAction(request, response);
      break;
    case "checkService":
      this.checkService(request, response);
      break;
    case "startService":
      this.startService(request, response);
      break;
    case "connTest":
      connTest(request, response);
      break;
    case "UFSTest":
      UFSTest(request, response);
      break;
    case "import":
      this.importFiles(request, response);
      break;
    case "export":
      this.exportFiles(request, response);
      break;
    case "update":
      this.updateDC2UFS(request, response);
      break;
    case "loadDataSources":
      this.loadDataSources(request, response);
      break;
    case "addModule":
      this.addModule(request, response);
      break;
    case "queryModule":
      this.queryModule(request, response);
      break;
    case "deleteModule":
      this.deleteModule(request, response);
      break;
    case "updateModule":
      this.updateModule(request, response);
      break;
    case "getKey":
      this.getKey(request, response);
      break;
    case "refreshKey":
      this.refreshKey(request, response);
      break;

    case "readLogConf":
      this.readLogConf(request, response);
      break;
    case "saveLogConf":
      this.saveLogConf(request, response);
      break;
    case "clearlLogData":
      this.clearLogData(request, response);
      break;
    case "filterLog":
      this.filterLog(request, response);
      break;
    case "refreshLog":
      this.refreshLog(request, response);
      break;
    }

  }

  /**
   * Replaces the login marker with a listener that has an empty username, then invalidates the
   * session, so later posts with this session id are redirected. Nothing is written to the
   * response body.
   */
  private void logoutAction(HttpServletRequest request, HttpServletResponse response) throws IOException {
    HttpSession session = request.getSession();
    String sessionId = session.getId();
    session.setAttribute("FsSessionBindingListener", new FsSessionBindingListener(sessionId, ""));
    session.invalidate();
  }

  /**
   * Writes each submitted pair straight into ufs.properties. Pairs are processed in order, so an
   * invalid pair throws after the earlier ones have already been saved.
   */
  private void sysConfAction(HttpServletRequest request, HttpServletResponse response) {
    String confData = request.getParameter("confData");
    // A null confData throws here. An empty string gives one empty entry, which fails the length
    // check below.
    String[] confArgs = confData.split(",");
    String ufsConfigFile = FileStorageConfig.getNcHome() + "/" + "ierp/sf/ufsconfig/ufs.properties";
    ConfFileWriter writer = new ConfFileWriter(ufsConfigFile);
    String[] kvPair;
    for (int i = 0; i < confArgs.length; i++) {
      // Only the text between the first and second '=' is kept, so "k=a=b" stores "a".
      kvPair = confArgs[i].split("=");
      // "key=" splits to a single element, so an empty value is rejected along with an entry that
      // has no '='.
      if (kvPair.length < 2) {
        throw new FileStorageException("the value of " + kvPair[0] + " is empty.");
      }
      String key = kvPair[0];
      String value = kvPair[1].replace("\\", "/");
      // Each value is wrapped in a one-element array, the shape that updateConFile takes.
      writer.updateConFile(key, new String[] { value });
    }
  }

  /**
   * Parses pairs the same way as sysConfAction, but every pair is validated before anything is
   * sent, so one bad entry stops the sync entirely. Duplicate keys keep the last value. The
   * response body stays empty.
   */
  private void syncConfigAction(HttpServletRequest request, HttpServletResponse response) {
    String confData = request.getParameter("confData");
    String[] confArgs = confData.split(",");
    Map<String, String[]> paramMap = new HashMap<>();
    String[] kvPair;
    for (int i = 0; i < confArgs.length; i++) {
      kvPair = confArgs[i].split("=");
      if (kvPair.length < 2) {
        throw new FileStorageException("the value of " + kvPair[0] + " is empty.");
      }
      String key = kvPair[0];
      String value = kvPair[1].replace("\\", "/");
      paramMap.put(key, new String[] { value });
    }
    // The path is relative, unlike the absolute path the local handlers use. FsClusterSync
    // receives it with the collected map.
    FsClusterSync.syncUfsConf("ierp/sf/ufsconfig/ufs.properties", paramMap);
  }

  /**
   * confData lists property keys, and the reply maps each key to its value in ufs.properties.
   */
  private void displayConfAction(HttpServletRequest request, HttpServletResponse response) throws IOException {
    // The encoding is set before getWriter is called, so the writer uses UTF-8.
    response.setCharacterEncoding("UTF-8");
    String confData = request.getParameter("confData");
    String[] confKeys = confData.split(",");
    String ufsConfigFile = FileStorageConfig.getNcHome() + "/" + "ierp/sf/ufsconfig/ufs.properties";
    ConfFileReader reader = new ConfFileReader(ufsConfigFile);
    String displayConf = "";
    String key = "";
    String value = "";
    for (int i = 0; i < confKeys.length; i++) {
      key = confKeys[i].trim();
      // Requesting the data-source key also adds a "dsNameList" object ahead of that key's own
      // entry.
      if (key.equalsIgnoreCase("ufs.config.base.dsname")) {
        displayConf += ",\"dsNameList\":" + loadDataSource();
      }
      value = reader.getStrValue(key);
      displayConf += ",\"" + key + "\":\"" + value + "\"";
    }
    // Each entry is built with a leading comma, and the first comma becomes the opening brace:
    // ",\"a\":\"1\",\"b\":\"2\"" turns into {"a":"1","b":"2"}.
    displayConf = displayConf.replaceFirst(",", "{") + "}";
    PrintWriter out = response.getWriter();
    response.setContentType("text/html;charset=utf-8");
    try {
      out.print(displayConf);
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * Reports "started" or "stoped" as plain text, depending on whether a MongoDB client can reach
   * the configured servers.
   */
  private void checkService(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String confData = request.getParameter("confData");
    String[] confStrs = confData.split(",");
    Map<String, String> confArgs = new HashMap<>();
    String key;
    String value;
    String[] kvPair;
    for (int i = 0; i < confStrs.length; i++) {
      kvPair = confStrs[i].split("=");
      if (kvPair.length < 2) {
        throw new FileStorageException("the value of " + kvPair[0] + " is empty.");
      }
      key = kvPair[0];
      value = kvPair[1];
      confArgs.put(key, value);
    }
    // to check mongodb service is running or not
    String[] mongoHost = confArgs.get("ufs.config.default.address").trim().split(";");
    // Hosts and ports are semicolon lists paired by index: "h1;h2" with "27017;27018" gives
    // h1:27017 and h2:27018. A missing key, a shorter port list or a non-numeric port throws
    // before the writer is opened.
    String[] mongoPort = confArgs.get("ufs.config.default.port").trim().split(";");
    List<ServerAddress> mongoServerList = new ArrayList<>();
    for (int i = 0; i < mongoHost.length; i++) {
      mongoServerList.add(new ServerAddress(mongoHost[i], Integer.valueOf(mongoPort[i])));
    }
    response.setContentType("text/html; charset=GBK");
    PrintWriter out = response.getWriter();
    MongoClient mongoClient = null;
    String status = "stoped";
    try {
      // getAddress is called so that reaching a server is actually required; if anything throws,
      // status keeps its "stoped" value.
      mongoClient = new MongoClient(mongoServerList);
      mongoClient.getAddress();
      status = "started";
    } catch (Exception e) {
      status = "stoped";
      // The return does not skip the finally block, so the status is still printed and the writer
      // closed.
      return;
    } finally {
      out.print(status);
      out.flush();
      out.close();
    }
  }

  /**
   * Asks the storage server to start its mongod process and replies with a fixed JSON pair for
   * success or failure.
   */
  private void startService(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String confData = request.getParameter("confData");
    String[] confStrs = confData.split(",");
    Map<String, String> confArgs = new HashMap<>();
    String key;
    String value;
    String[] kvPair;
    for (int i = 0; i < confStrs.length; i++) {
      kvPair = confStrs[i].split("=");
      if (kvPair.length < 2) {
        throw new FileStorageException("the value of " + kvPair[0] + " is empty.");
      }
      key = kvPair[0];
      value = kvPair[1];
      confArgs.put(key, value);
    }
    // All five keys must be present, since trim on a missing value throws NullPointerException
    // before any reply is written.
    String ufsHost = confArgs.get("ufs.config.base.host").trim();
    String ufsPort = confArgs.get("ufs.config.base.port").trim();
    boolean https = Boolean.valueOf(confArgs.get("ufs.config.access.https").trim());
    String mongoPort = confArgs.get("ufs.config.default.port").trim();
    String mongoDirectory = confArgs.get("ufs.config.default.directory").trim();
    // Every remote failure is turned into false inside startRemoteService, so this handler only
    // ever writes one of the two JSON replies.
    boolean startSuccess = startRemoteService(ufsHost, ufsPort, https, mongoPort, mongoDirectory);
    response.setContentType("text/html; charset=GBK");
    PrintWriter out = response.getWriter();
    try {
      if (startSuccess) {
        out.print("{\"startSuccess\":\"true\",\"status\":\"Running...\"}");
      } else {
        out.print("{\"startSuccess\":\"false\",\"status\":\"Start Service Failed!\"}");
      }
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * Sends one Java-serialized request to the storage server and reads back one serialized object.
   * A Boolean is the answer, and any exception, including a null or non-Boolean reply, is logged
   * and yields false.
   */
  private boolean startRemoteService(String ufsHost, String ufsPort, boolean accessWithHttps, String mongoPort,
      String mongoDirectory) {
    boolean startSuccess = false;
    try {
      FileStorageClient client = FileStorageClient.getInstance();
      RestFileTransfer transfer = (RestFileTransfer) client.getFileTransfer(ufsHost, ufsPort, "default");
      String url = new StringBuilder().append("://").append(ufsHost).append(":").append(ufsPort).append("/")
          .append("fs/service").append("/").append("default").append("/").append("files").toString();
      ObjectOutputStream oos = null;
      ObjectInputStream ois = null;
      HttpURLConnection conn = null;
      if (accessWithHttps) {
        url = "https" + url;
        conn = transfer.getHttpsConnection(url);
      } else {
        url = "http" + url;
        conn = (HttpURLConnection) transfer.getHttpConnection(url);
      }
      // POST is set before the output stream is opened, since the request body is the serialized
      // map.
      conn.setRequestMethod("POST");
      oos = new ObjectOutputStream(conn.getOutputStream());

      HashMap<String, Object> infoMap = new HashMap<String, Object>();
      String userId = InvocationInfoProxy.getInstance().getUserId();
      infoMap.put("curruser", userId);
      infoMap.put("mongoPort", mongoPort);
      infoMap.put("mongoDirectory", mongoDirectory);
      // operation code for starting the mongod process
      infoMap.put("operated", 25);

      oos.writeObject(infoMap);
      oos.flush();
      // The reply is read only after the request is flushed. The filter limits which classes
      // readObject may create.
      ois = new ObjectInputStream(conn.getInputStream());
      ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
      Object obj = ois.readObject();
      // The server may send back an exception object; rethrowing it sends it to the catch below,
      // where it is logged.
      if (obj instanceof Exception) {
        throw (Exception) obj;
      }
      // Unboxing a null reply throws NullPointerException and casting another type throws
      // ClassCastException; both are caught and give false.
      return (Boolean) obj;
    } catch (Exception e) {
      FsLogger.error("can't start mongod process.", e);
      startSuccess = false;
    }
    return startSuccess;
  }

  /**
   * Checks only that a connection to the storage URL can be opened, then prints a localized
   * message followed by the URL.
   */
  private void connTest(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String confData = request.getParameter("confData");
    String[] confStrs = confData.split(",");
    Map<String, String> confArgs = new HashMap<>();
    String key;
    String value;
    String[] kvPair;
    for (int i = 0; i < confStrs.length; i++) {
      kvPair = confStrs[i].split("=");
      if (kvPair.length < 2) {
        throw new FileStorageException("the value of " + kvPair[0] + " is empty.");
      }
      key = kvPair[0];
      value = kvPair[1];
      confArgs.put(key, value);
    }
    String host = confArgs.get("ufs.config.base.host");
    String port = confArgs.get("ufs.config.base.port");
    // Boolean.valueOf(null) is false, so a missing HTTPS key falls back to plain HTTP. Host and
    // port are not trimmed here, unlike in startService.
    boolean https = Boolean.valueOf(confArgs.get("ufs.config.access.https"));
    String url = null;
    response.setContentType("text/html; charset=GBK");
    PrintWriter out = response.getWriter();
    try {
      // An empty host or port prints a message and returns; the finally block still flushes and
      // closes the writer.
      if (StringUtils.isEmpty(host) || StringUtils.isEmpty(port)) {
        out.print(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1004"));
        return;
      }
      FileStorageClient client = FileStorageClient.getInstance();
      RestFileTransfer transfer = (RestFileTransfer) client.getFileTransfer(host, port, "default");
      url = new StringBuilder().append("://").append(host).append(":").append(port).append("/")
          .append("fs/service").append("/").append("default").append("/").append("files").toString();
      HttpURLConnection conn = null;
      if (https) {
        url = "https" + url;
        conn = transfer.getHttpsConnection(url);
      } else {
        url = "http" + url;
        conn = (HttpURLConnection) transfer.getHttpConnection(url);
      }
      // Three-second connect and read limits keep the console from hanging on an unreachable host.
      conn.setConnectTimeout(3000);
      conn.setReadTimeout(3000);
      // connect opens the connection without sending a request, so success means the host and port
      // accept connections.
      conn.connect();
      out.print(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1034"));
      out.print("\n" + url);
    } catch (Exception e) {
      FsLogger.error("test error: can't connect to ufs server. ", e);
      out.print(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1035"));
      // If the failure happened before the URL was built, url is still null and the literal text
      // "null" follows the message.
      out.print("\n" + url);
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * confData names one AvailabilityCheck test, and whatever that test returns is printed. Any
   * other name prints nothing.
   */
  private void UFSTest(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String confData = request.getParameter("confData");
    response.setContentType("text/html; charset=GBK");
    PrintWriter out = response.getWriter();
    AvailabilityCheck checkobj = new AvailabilityCheck();
    try {
      // The writer is already open, so a null confData, which throws here, still reaches the
      // finally block.
      switch (confData) {
      case "uploadTest":
        out.print(checkobj.uploadTest());
        break;
      // The download and delete tests need a filePath parameter; without one, trim throws
      // NullPointerException.
      case "downloadTest":
        String filePath = request.getParameter("filePath").trim();
        out.print(checkobj.downloadTest(filePath));
        break;
      case "deleteTest":
        filePath = request.getParameter("filePath").trim();
        out.print(checkobj.deleteTest(filePath));
        break;
      }
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * Collects the files under an import directory, imports each one separately, and prints a total
   * and failure count.
   */
  private void importFiles(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String imArgs = request.getParameter("importArgs");
    String[] importArgs = imArgs.split(",");
    String importPath = null;
    for (int i = 0; i < importArgs.length; i++) {
      String[] kvPair = importArgs[i].split("=");
      // Only entries whose key contains "directory", in any case, are used; when several match,
      // the last one wins. With none, importPath stays null.
      if (kvPair[0].toLowerCase().contains("directory")) {
        // An empty value falls back to the configured import directory.
        if (kvPair.length == 2) {
          importPath = kvPair[1];
        } else {
          String ufsConfigFile = FileStorageConfig.getNcHome() + "/" + "ierp/sf/ufsconfig/ufs.properties";
          ConfFileReader reader = new ConfFileReader(ufsConfigFile);
          importPath = reader.getStrValue("ufs.config.imex.directory");
          String regStr = "${NCHOME}";
          // Only a literal leading ${NCHOME} is expanded. For example, "${NCHOME}/ufsdata" with
          // home /opt/home becomes /opt/home/ufsdata.
          if (importPath.startsWith(regStr)) {
            String ncHome = FileStorageConfig.getNcHome();
            importPath = ncHome + importPath.substring(regStr.length());
          }
        }
      }
    }
    List<String> result = new ArrayList<>();
    // iterImportFile fills result with the entries to import, and its size is the total in the
    // summary.
    ImportExportUtils.iterImportFile(importPath, result);
    int errorCount = 0;
    if (result.size() > 0) {
      for (String importFile : result) {
        // Each failure is logged and counted, and the loop goes on with the next file.
        try {
          ImportExportUtils.importFile(importFile);
        } catch (Exception e) {
          FsLogger.error(e.getMessage());
          errorCount++;
        }
      }
    }
    response.setContentType("text/html; charset=GBK");
    PrintWriter out = response.getWriter();
    try {
      out.print("导入完成：共 " + result.size() + " 个，失败 " + errorCount + " 个，详细信息请查看日志！");
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * Exports files matching an optional time range and module in pages of 1000. It can also delete
   * each exported file's metadata and stored file, and ends by printing total and failure counts.
   */
  private void exportFiles(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String exArgs = request.getParameter("exportArgs");
    String[] exportArgs = exArgs.split(",");
    String beginTime = null;
    String endTime = null;
    String module = null;
    String isDeleteFile = null;
    for (int i = 0; i < exportArgs.length; i++) {
      String[] kvPair = exportArgs[i].split("=");
      // Keys are matched by lowercase substring in this branch order, so a key containing both
      // "begintime" and "module" is only treated as the begin time.
      if (kvPair[0].toLowerCase().contains("begintime")) {
        if (kvPair.length == 2) {
          beginTime = kvPair[1];
        }
      } else if (kvPair[0].toLowerCase().contains("endtime")) {
        if (kvPair.length == 2) {
          endTime = kvPair[1];
        }
      } else if (kvPair[0].toLowerCase().contains("module")) {
        if (kvPair.length == 2) {
          module = kvPair[1];
        }
      } else if (kvPair[0].toLowerCase().contains("directory")) {
        // The directory entry is not a query filter. It is saved to ufs.properties under the key
        // as submitted, before the export loop starts.
        String ufsConfigFile = FileStorageConfig.getNcHome() + "/" + "ierp/sf/ufsconfig/ufs.properties";
        ConfFileWriter writer = new ConfFileWriter(ufsConfigFile);
        if (kvPair.length == 2) {
          writer.updateConFile(kvPair[0], new String[] { kvPair[1] });
        } else {
          // An empty directory value saves the default "${NCHOME}/ufsdata".
          writer.updateConFile(kvPair[0], new String[] { "${NCHOME}/ufsdata" });
        }
      } else if (kvPair[0].toLowerCase().contains("delfilecheckbox")) {
        if (kvPair.length == 2) {
          isDeleteFile = kvPair[1];
        }
      }
    }
    // The row count is taken once, before any deletion, so it fixes both the page count and the
    // total in the summary.
    QueryParams queryParams = this.modifyExportParams(beginTime, endTime, module);
    int totalCount = ImportExportUtils.getExportRowCount(queryParams);
    int pageSize = 1000;
    // Ceiling division: 2500 rows give 2 full pages plus a remainder, so 3 pages; 2000 rows give
    // exactly 2.
    int pageCount = totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1;
    FileImExVO[] voList = null;
    int errorCount = 0;
    // Pages are numbered from 1. In delete mode every pass still asks for page 1, so 2500 rows
    // take three fetches of page 1.
    for (int currPage = 1; currPage <= pageCount; currPage++) {
      try {

        // 删除时已导出的行不再查得,每次取第一页
        voList = ImportExportUtils.fetchExImVOs(queryParams, "1".equals(isDeleteFile) ? 1 : currPage, pageSize);
        // An empty page skips to the next pass.
        if (!ArrayUtils.isEmpty(voList)) {
          for (FileImExVO imExVO : voList) {
            try {
              String storePath = imExVO.getFileBody().getStorePath();

              // Versions are read before export and deletion, so their count shows whether this is
              // the file's only version.
              FileVersion[] fileVersions = getQueryService().queryVersionByPaths(imExVO.getFileHeader().getModule(),
                  imExVO.getFileHeader().getPath());
              // A separate header with just these six fields is what deleteMetaData receives.
              FileHeader expHeader = new FileHeader();
              expHeader.setGuid(imExVO.getFileHeader().getGuid());
              expHeader.setModule(imExVO.getFileHeader().getModule());
              expHeader.setPath(imExVO.getFileHeader().getPath());
              expHeader.setFileSize(imExVO.getFileHeader().getFileSize());
              expHeader.setFileVersion(imExVO.getFileHeader().getFileVersion());
              expHeader.setName(imExVO.getFileHeader().getName());
              int version = imExVO.getFileBody().getVersion();
              // The export happens before any deletion, so a failed export throws to the per-file
              // catch and the file is left in place.
              ImportExportUtils.exportFile(imExVO);

              if ("1".equals(isDeleteFile)) {
                // 存储文件随最后一个引用删除
                int relatedNum = FsServiceUtil.getFsService()
                    .queryRelatedInfo(expHeader.getModule(), expHeader.getPath(), version).getRelatedNum();
                // The related count is fetched before the metadata goes, and below it decides
                // whether the stored file may also be removed.
                try {
                  boolean isLastVersion = false;
                  // A single remaining version means this deletion removes the file's last
                  // version.
                  if (fileVersions.length == 1) {
                    isLastVersion = true;
                  }
                  // A null version array throws at its length check, which the per-file catch logs
                  // and counts.
                  FsServiceUtil.getMetaStorageService().deleteMetaData(expHeader, version, isLastVersion);
                } catch (Exception e) {
                  FsLogger.error("IMEX: delete file meta data error." + e.getMessage(), e);
                  // Rethrowing skips the stored-file removal below and sends this file to the
                  // per-file catch.
                  throw new FileStorageException("IMEX: delete file meta data error.", e);
                }
                // The stored file is removed only when it has a path and fewer than two
                // references.
                if (!StringUtils.isEmpty(storePath) && relatedNum < 2) {
                  File deleteFile = new File(storePath);
                  if (deleteFile.exists()) {
                    // If this file is the only entry in its folder, the folder is deleted;
                    // otherwise only the file.
                    if (deleteFile.getParentFile().listFiles().length < 2) {
                      FileStorageUtil.deleteFile(deleteFile.getParentFile());
                    } else {
                      FileStorageUtil.deleteFile(deleteFile);
                    }
                  }
                }
              }
            } catch (Exception e) {
              // Per-file errors are counted in the summary.
              FsLogger.error(e.getMessage());
              errorCount++;
            }
          }
        }
      } catch (DbException e1) {
        // A failed page fetch is logged but not counted, and the next page is still tried.
        FsLogger.error(e1.getMessage());
      }
    }
    response.setContentType("text/html; charset=GBK");
    PrintWriter out = response.getWriter();
    try {
      // The summary reports the row count taken before the loop and the per-file failure count.
      out.print("导出完成：共 " + totalCount + " 个，失败 " + errorCount + " 个，详细信息请查看日志！");
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * Turns the raw begin and end strings into query bounds. A bound left null by modifyDate is not
   * set at all.
   */
  private QueryParams modifyExportParams(String beginTime, String endTime, String module) {
    UFDateTime begin = FileStorageUtil.modifyDate(beginTime);
    UFDateTime end = FileStorageUtil.modifyDate(endTime);
    QueryParams queryParams = new QueryParams();
    if (begin != null) {
      queryParams.setEarliestModifiedTime(begin.toString());
    }
    if (end != null) {
      queryParams.setLastestModifiedTime(end.toString());
    }

    // The module is set even when null, which presumably leaves the query unrestricted by module.
    queryParams.setModule(module);
    return queryParams;
  }

  /**
   * Copies documents from the given metadata and storage data sources into file storage for a time
   * window, then prints a localized message filled with the total and error counts.
   */
  private void updateDC2UFS(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String upArgs = request.getParameter("updateArgs");
    String[] updateArgs = upArgs.split(",");
    Map<String, String> confArgs = new HashMap<>();
    for (int i = 0; i < updateArgs.length; i++) {
      String[] kvPair = updateArgs[i].split("=");
      String key = kvPair[0];
      // Unlike the other parsers, a missing value is stored as null instead of throwing, and
      // values are trimmed.
      String value = (kvPair.length < 2) ? null : kvPair[1].trim();
      confArgs.put(key, value);
    }
    response.setContentType("text/html; charset=GBK");
    PrintWriter out = response.getWriter();
    String metaDs = confArgs.get("ufs.config.update.dsname");
    String storeDs = confArgs.get("ufs.config.update.storeDsName");
    String beginTs = confArgs.get("ufs.config.update.beginTime");
    String endTs = confArgs.get("ufs.config.update.endTime");
    // Both bounds go through modifyDate, the same conversion the export filter uses.
    UFDateTime begin = FileStorageUtil.modifyDate(beginTs);
    UFDateTime end = FileStorageUtil.modifyDate(endTs);
    try {
      // An exception from the update propagates after the finally block closes the writer, so the
      // reply body is empty.
      DcUpdateToFs update2FS = new DcUpdateToFs();
      update2FS.updateToFs(begin, end, metaDs, storeDs);
      // The two counts fill the placeholders of the localized message, total first and errors
      // second.
      out.print(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1036", null,
          new String[] { String.valueOf(update2FS.getTotalCount()), String.valueOf(update2FS.getErrorCount()) }));
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * Prints the data-source JSON built by loadDataSource.
   */
  private void loadDataSources(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String dataSourceList = loadDataSource();
    response.setContentType("text/html; charset=GBK");
    PrintWriter out = response.getWriter();
    try {
      out.print(dataSourceList);
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * Builds a JSON object that maps each configured data source name to itself: names "ds1" and
   * "ds2" give {"ds1":"ds1","ds2":"ds2"}.
   */
  private String loadDataSource() {
    String dataSource = "";
    String[] dsName = BusinessAppServer.getInstance().getConfiguration().getDataSourceNames();
    for (int i = 0; i < dsName.length; i++) {
      dataSource += ",\"" + dsName[i] + "\":\"" + dsName[i] + "\"";
    }
    // With no names there is no comma to replace, so the result is just "}".
    dataSource = dataSource.replaceFirst(",", "{") + "}";
    return dataSource;
  }

  /**
   * Creates a module from the submitted fields unless getModule finds one, and replies with
   * "success" or "existed".
   */
  private void addModule(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String responseMsg = null;
    String moduleData = request.getParameter("moduleData");
    String[] moduleDatas = moduleData.split(",");
    String moduleId = null;
    String note = null;
    String compressFlag = null;
    String cryptoFlag = null;
    String aclFlag = null;

    // moduleData has already been split above, so it must be present by the time this check runs.
    if (moduleData != null && moduleDatas.length > 0) {

      for (String data : moduleDatas) {
        if (data == null) {
          continue;
        }
        // Matching uses substring tests on the whole entry, values included, so the first branch
        // that matches in this order takes the entry.
        if (data.contains("moduleid")) {
          moduleId = data.split("=")[1];
        } else if (data.contains("note") && data.split("=").length == 2) {
          note = data.split("=")[1];
        } else if (data.contains("cryptoflag")) {
          cryptoFlag = data.split("=")[1];
        } else if (data.contains("compressflag")) {
          compressFlag = data.split("=")[1];
        } else if (data.contains("aclflag")) {
          aclFlag = data.split("=")[1];
        }
      }
    }

    // getModule returns an empty ModuleVO when the cache lookup throws, so a lookup failure is
    // also reported as "existed".
    ModuleVO moduleVO = this.getModule(moduleId);
    // Null is the not-found case that creates a new module.
    if (moduleVO == null) {
      ModuleVO module = new ModuleVO();
      module.setCode(moduleId);
      module.setNote(note);
      // Each flag must have been submitted; "true" in any case maps to 1 and anything else to 0.
      module.setCryptoFlag((cryptoFlag.equalsIgnoreCase("true") ? 1
          : 0));
      module.setCompressFlag((compressFlag.equalsIgnoreCase("true") ? 1
          : 0));
      module.setAclFlag((aclFlag.equalsIgnoreCase("true") ? 1
          : 0));
      module.setPresetFlag(0);
      module.setCreatetime(new UFDateTime());
      module.setLastModifytime(new UFDateTime());

      // Only modules with the ACL flag get an RSA key pair at creation.
      if (aclFlag.equalsIgnoreCase("true")) {
        String publicKey = null;
        String privateKey = null;
        try {
          RSAKeysGenerator keyGenerator = new RSAKeysGenerator();
          publicKey = keyGenerator.getPublicKey();
          privateKey = keyGenerator.getPrivateKey();
        } catch (Exception e) {
          throw new ServletException(e.getMessage());
        }
        module.setPublicKey(publicKey);
        module.setPrivateKey(privateKey);
      }

      try {
        // A service failure surfaces as a ServletException, so neither "success" nor "existed" is
        // written.
        this.getModuleQueryService().addModule(module);
        responseMsg = "success";
      } catch (Exception e) {
        FsLogger.debug(e.getMessage());
        throw new ServletException(e);
      }
    } else {
      // An existing module is left untouched.
      responseMsg = "existed";
    }

    PrintWriter out = response.getWriter();
    try {
      out.print(responseMsg);
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * to get configured module.
   * 
   * @param moduleId module id.
   * @return ModuleVO.
   */
  private ModuleVO getModule(String moduleId) {
    // The cache result is returned unchanged, and addModule treats null as not found. A thrown
    // lookup yields an empty ModuleVO instead, which callers receive as an existing module.
    ModuleVO module = null;
    try {
      // The lookup goes through ModuleStorageCache, not the module query service.
      module = ModuleStorageCache.getInstance().getModuleByCode(moduleId);
    } catch (Exception e) {
      FsLogger.debug(e.getMessage());
      return new ModuleVO();
    }
    return module;
  }

  /**
   * Overwrites the note and the three flags of the module named in moduleData, and replies "true".
   */
  private void updateModule(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    String responseMsg = null;
    String moduleData = request.getParameter("moduleData");
    String[] moduleDatas = moduleData.split(",");
    String moduleId = null;
    String note = null;
    String compressFlag = null;
    String cryptoFlag = null;
    String aclFlag = null;

    if (moduleData != null && moduleDatas.length > 0) {
      for (String data : moduleDatas) {
        if (data == null) {
          continue;
        }
        if (data.contains("moduleid")) {
          moduleId = data.split("=")[1];
        } else if (data.contains("note") && data.split("=").length == 2) {
          note = data.split("=")[1];
        } else if (data.contains("cryptoflag")) {
          cryptoFlag = data.split("=")[1];
        } else if (data.contains("compressflag")) {
          compressFlag = data.split("=")[1];
        } else if (data.contains("aclflag")) {
          aclFlag = data.split("=")[1];
        }
      }
    }
    // No null check follows, so a module that getModule returns as null throws at setNote.
    ModuleVO module = this.getModule(moduleId);
    // The note is always replaced, so submitting it empty or leaving it out clears it to null.
    module.setNote(note);
    module.setCryptoFlag((cryptoFlag.equalsIgnoreCase("true") ? 1
        : 0));
    module.setCompressFlag((compressFlag.equalsIgnoreCase("true") ? 1
        : 0));
    module.setAclFlag((aclFlag.equalsIgnoreCase("true") ? 1
        : 0));
    module.setLastModifytime(new UFDateTime());
    // Keys are created only when ACL is on and no private key exists. Existing keys are kept, and
    // turning ACL off does not remove them.
    if (aclFlag.equalsIgnoreCase("true") && module.getPrivateKey() == null) {
      String publicKey = null;
      String privateKey = null;
      try {
        RSAKeysGenerator keyGenerator = new RSAKeysGenerator();
        publicKey = keyGenerator.getPublicKey()
            .trim();
        privateKey = keyGenerator.getPrivateKey()
            .trim();
      } catch (Exception e) {
        throw new ServletException(e.getMessage());
      }
      module.setPublicKey(publicKey);
      module.setPrivateKey(privateKey);
    }
    try {
      // Any service error becomes a ServletException before "true" is written.
      this.getModuleQueryService().updateModule(module);
    } catch (Exception e) {
      throw new ServletException(e.getMessage());
    }
    PrintWriter out = response.getWriter();
    try {
      out.print("true");
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * Replies with a JSON object keyed by module code, each value holding the note and flags, where
   * 1 becomes "Y" and anything else "N".
   */
  private void queryModule(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    StringBuffer sb = new StringBuffer();
    ModuleVO[] modules = null;
    try {
      modules = this.getModuleQueryService().getAllModules();
    } catch (Exception e) {
      FsLogger.debug(e.getMessage());
      throw new ServletException(e);
    }
    // No modules means an empty body, not "{}".
    if (modules != null && modules.length > 0) {
      sb.append("{");
      for (int i = 0; i < modules.length; i++) {
        ModuleVO module = modules[i];
        String moduleId = module.getCode();
        sb.append("\"").append(moduleId).append("\":");
        String note = module.getNote();
        int cryptoFlag = module.getCryptoFlag();
        int compressFlag = module.getCompressFlag();
        int presetFlag = module.getPresetFlag();
        int aclFlag = module.getAclFlag();
        // For example, code "m1" with only the crypto flag set gives
        // "m1":{"moduleid":"m1","note":"","cryptoflag":"Y","compressflag":"N","presetflag":"N","aclflag":"N"}.
        sb.append("{").append("\"moduleid\":\"").append(moduleId).append("\",")
            .append("\"note\":\"").append(note == null ? "" : note).append("\",")
            .append("\"cryptoflag\":\"").append(cryptoFlag == 1 ? "Y" : "N").append("\",")
            .append("\"compressflag\":\"").append(compressFlag == 1 ? "Y" : "N").append("\",")
            .append("\"presetflag\":\"").append(presetFlag == 1 ? "Y" : "N").append("\",")
            .append("\"aclflag\":\"").append(aclFlag == 1 ? "Y" : "N").append("\"}");
        // The comma is left out after the last entry so the object stays valid JSON.
        if (i != modules.length - 1) {
          sb.append(",");
        }
      }
      sb.append("}");
    }
    // UTF-8 here, while most other handlers declare GBK.
    response.setCharacterEncoding("UTF-8");
    PrintWriter out = response.getWriter();
    try {
      out.print(sb.toString());
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * Replies with the module's public and private key as a two-field JSON object.
   */
  private void getKey(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    // Here moduleData carries the bare module id, not key=value pairs.
    String moduleId = request.getParameter("moduleData");
    ModuleVO module = this.getModule(moduleId);
    String privateKey = module.getPrivateKey();
    String publicKey = module.getPublicKey();
    StringBuffer sb = new StringBuffer();
    // A null key is appended as the text null, so the JSON shows the string "null" instead of a
    // JSON null.
    sb.append("{")
        .append("\"publicKey\":\"").append(publicKey).append("\",")
        .append("\"privateKey\":\"").append(privateKey).append("\"}");
    PrintWriter out = response.getWriter();
    try {
      out.print(sb.toString());
    } catch (Exception e) {
      Logger.error(e);
      return;
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * Gives the module a fresh RSA key pair, saves it, and replies "true".
   */
  private void refreshKey(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    String moduleId = request.getParameter("moduleData");
    ModuleVO module = this.getModule(moduleId);
    String publicKey = null;
    String privateKey = null;
    // If generation fails, the error is only logged, and both keys are saved as null.
    try {
      RSAKeysGenerator keyGenerator = new RSAKeysGenerator();
      publicKey = keyGenerator.getPublicKey();
      privateKey = keyGenerator.getPrivateKey();
    } catch (Exception e) {
      Logger.error(e);
    }
    // No null check precedes this, so a module that getModule returns as null throws here.
    module.setPublicKey(publicKey);
    module.setPrivateKey(privateKey);
    try {
      this.getModuleQueryService().updateModule(module);
    } catch (Exception e) {
      throw new ServletException(e.getMessage());
    }
    PrintWriter out = response.getWriter();
    try {
      out.print("true");
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * Deletes a module and replies "true", or replies "false" without deleting when it is preset or
   * still has files.
   */
  private void deleteModule(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    boolean deleted = true;
    String moduleData = request.getParameter("moduleData");
    String[] moduleDatas = moduleData.split(",");
    if (moduleDatas != null && moduleDatas.length > 0) {
      // Only the first comma-separated entry is used, as the bare module id.
      String moduleId = moduleDatas[0];
      ModuleVO moduleVO = this.getModule(moduleId);
      // Preset modules are never deleted.
      if (moduleVO.getPresetFlag() == 1) {
        deleted = false;
      } else {
        // Any file header under the module blocks the deletion.
        FileHeader[] fileHeaders = getQueryService().queryHeaderByName(moduleId, null);
        if (fileHeaders != null && fileHeaders.length > 0) {
          deleted = false;
        }
      }
      // Deletion is attempted only after both checks pass; a service failure becomes a
      // ServletException and no reply is written.
      if (deleted) {
        try {
          this.getModuleQueryService().deleteModule(moduleId);
        } catch (Exception e) {
          FsLogger.debug(e.getMessage());
          throw new ServletException(e);
        }
      }
    }
    PrintWriter out = response.getWriter();
    try {
      if (deleted) {
        out.print("true");
      } else
        out.print("false");
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * Lazily fetches the metadata query service once and caches it in the field.
   */
  private IFileMetaQueryService getQueryService() {
    if (queryService == null) {
      queryService = FsServiceUtil.getMetaQueryService();
    }
    return queryService;
  }

  /**
   * to get module query service for managing modules.
   * 
   * @return IModuleQueryService.
   */
  private IModuleQueryService getModuleQueryService() {
    // Filled on the first call and reused afterwards.
    if (this.moduleQueryService == null) {
      this.moduleQueryService = FsServiceUtil.getModuleQueryService();
    }
    return moduleQueryService;
  }

  /**
   * to get log query service for quering access logs.
   * 
   * @return ILogQueryService.
   */
  private ILogQueryService getLogQueryService() {
    // Filled on the first call and reused afterwards.
    if (this.logQueryService == null) {
      this.logQueryService = FsServiceUtil.getLogQueryService();
    }
    return logQueryService;
  }

  /**
   * load max 500 lines of ufs log from the server's log file.
   * 
   * @param request HttpServletRequest.
   * @param response HttpServletResponse.
   * @throws IOException
   */
  private void refreshLog(HttpServletRequest request, HttpServletResponse response) throws IOException {
    // config data is number of showing log, max is 500 lines
    String confData = request.getParameter("confData").trim();
    // The default when confData is not a number, including the names "nclog" and "nclog0".
    int lines = 500;
    try {
      int num = Integer.parseInt(confData);
      // Values above 500 are capped. Zero or a negative count moves the start past the end, so no
      // lines are printed.
      lines = (num > 500) ? 500 : num;
    } catch (Exception e) {
      lines = 500;
    }
    // A null server name produces the folder name "null".
    String ufsLogPath = FileStorageConfig.getNcHome() + "/nclogs/" + this.getFsServerName();
    String logName = "/uapfs.log";
    // Each check falls back to the next name when the current file is missing or empty: uapfs.log,
    // then uapfs[0].log, then nc-log.log, then nc-log[0].log.
    if (!new File(ufsLogPath + logName).exists() || new File(ufsLogPath + logName).length() == 0) {
      logName = "/uapfs[0].log";
    }
    if (!new File(ufsLogPath + logName).exists() || new File(ufsLogPath + logName).length() == 0) {
      logName = "/nc-log.log";
    }
    if (!new File(ufsLogPath + logName).exists() || new File(ufsLogPath + logName).length() == 0) {
      logName = "/nc-log[0].log";
    }
    // An explicit name in confData overrides the fallback chain.
    if ("nclog0".equalsIgnoreCase(confData)) {
      logName = "/nc-log[0].log";
    } else if ("nclog".equalsIgnoreCase(confData)) {
      logName = "/nc-log.log";
    }
    File logFile = new File(ufsLogPath + logName);
    StringBuffer logTxt = new StringBuffer();
    BufferedReader bfRead = null;
    response.setContentType("text/html; charset=GBK");
    PrintWriter out = response.getWriter();
    try {
      if (logFile.isFile() && logFile.exists()) {
        List<String> logContent = new ArrayList<>();
        // The whole file is read into memory, and FileReader decodes it with the platform default
        // charset.
        bfRead = new BufferedReader(new FileReader(logFile));
        String logLine = bfRead.readLine();
        while (logLine != null) {
          logContent.add(logLine + "\r\n");
          logLine = bfRead.readLine(); // 一次读入一行，直到读入null为文件结束
        }
        int cursor = (logContent.size() - lines) > 0 ? (logContent.size() - lines) : 0;
        for (int i = cursor; i < logContent.size(); i++) {
          logTxt.append(logContent.get(i));
        }
        // The first line of the reply is the full path of the file that was read.
        out.print(ufsLogPath + logName + "\r\n" + logTxt.toString());
      } else {
        // The reply names the path that was checked.
        out.print(ufsLogPath + logName + " doesn't exit.");
      }
    } finally {
      out.flush();
      out.close();
      if (bfRead != null) {
        try {
          bfRead.close();
        } catch (IOException e) {
          FsLogger.error("close log file read stream error.", e);
        }
      }
    }
  }

  /**
   * Finds the name of the server folder under nclogs that refreshLog reads.
   */
  private String getFsServerName() {
    String fsServerName = null;
    Configuration configuration = BusinessAppServer.getInstance().getConfiguration();
    ClusterConf cc = configuration.getClusterConf();
    // A cluster configuration means the name is found by matching the storage port against the
    // peers' ports.
    if (cc != null) {
      // server is cluster
      ServerConf[] peers = cc.getPeers();
      Map<String, String> serverNameAndPort = new HashMap<>();
      String peerPort, peerName;
      // Ports are map keys, so a later peer with the same port replaces an earlier one.
      for (ServerConf peer : peers) {
        peerPort = null;
        peerName = null;
        // The HTTP port and peer name are preferred; without an HTTP endpoint, the HTTPS port and
        // the getHttpsEndpoint value are used.
        if (peer.getHttpEndpointConf() != null) {
          peerPort = peer.getHttpEndpointConf().getPort();
          peerName = peer.getName();
          serverNameAndPort.put(peerPort, peerName);
        } else {
          peerPort = peer.getHttpsEndpointConf().getPort();
          peerName = peer.getHttpsEndpoint();
          serverNameAndPort.put(peerPort, peerName);
        }
      }
      // A port that no peer uses gives null.
      String port = FsPropertyReader.getInstance().readConf("ufs.config.base.port");
      fsServerName = serverNameAndPort.get(port);
    } else {
      // server is single
      ServerConf sc = configuration.getServerConf();
      // A single server uses its own configured name.
      fsServerName = sc.getName();

    }
    return fsServerName;
  }

  /**
   * filter RequestLog by a key=value condition, or list all logs.
   * 
   * @param request HttpServletRequest.
   * @param response HttpServletResponse.
   * @throws IOException
   */
  private void filterLog(HttpServletRequest request, HttpServletResponse response) throws IOException {
    // A missing confData throws at trim, before any query runs.
    String confData = request.getParameter("confData")
        .trim();
    StringBuffer sb = new StringBuffer();
    RequestInfo[] logs;
    // "key=value" filters the logs. Empty input or input without '=' lists all logs, and "a=b=c"
    // filters on a equal to b.
    if (StringUtils.isNotEmpty(confData)) {
      String[] keyValue = confData.split("=");
      if (keyValue.length < 2) {
        logs = this.getLogQueryService().getAllLogs();
      } else {
        logs = this.getLogQueryService().getLog(keyValue[0], keyValue[1]);
      }

    } else {
      logs = this.getLogQueryService().getAllLogs();
    }
    if (logs != null && logs.length > 0) {
      sb.append("{");
      RequestInfo log;
      for (int i = 0; i < logs.length; i++) {
        log = logs[i];
        // Entries are keyed by their position: "0", "1", and so on.
        sb.append("\"").append(i).append("\":");
        // Null fields are appended as the text null.
        sb.append("{\"client\":\"").append(log.getClient()).append("\",")
            .append("\"requestUser\":\"").append(log.getRequestUser()).append("\",")
            .append("\"operType\":\"").append(log.getOperType()).append("\",")
            .append("\"requestURL\":\"").append(log.getRequestURL()).append("\",")
            .append("\"content\":\"").append(log.getContent()).append("\",")
            .append("\"startTime\":\"").append(log.getStartTime()).append("\",")
            .append("\"endTime\":\"").append(log.getEndTime()).append("\"}");
        if (i != logs.length - 1) {
          sb.append(",");
        }
      }
      sb.append("}");
    }
    response.setContentType("text/html; charset=GBK");
    PrintWriter out = response.getWriter();
    try {
      out.print(sb.toString());
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * to clear all access logs.
   * 
   * @param request HttpServletRequest.
   * @param response HttpServletResponse.
   * @throws IOException
   */
  private void clearLogData(HttpServletRequest request, HttpServletResponse response) throws IOException {
    // Deletes every request log and reports the outcome as JSON.
    response.setContentType("text/html; charset=GBK");
    PrintWriter out = response.getWriter();
    boolean clearSuccess = false;
    try {
      this.getLogQueryService().deleteAllLogs();
      clearSuccess = true;
    } catch (Exception e) {
      clearSuccess = false;
      // The return still runs the finally block, so the reply is sent with false.
      return;
    } finally {
      // The reply key is spelled "clearSucess", and the client has to read it under that exact
      // name.
      out.print("{\"clearSucess\":\"" + String.valueOf(clearSuccess) + "\"}");
      out.flush();
      out.close();
    }
  }

  /**
   * confData is one property key. Its value is returned under "visitLogConf" whichever key was
   * asked for.
   */
  private void readLogConf(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String key = request.getParameter("confData")
        .trim();
    String ufsConfigFile = FileStorageConfig.getNcHome() + "/" + "ierp/sf/ufsconfig/ufs.properties";
    ConfFileReader reader = new ConfFileReader(ufsConfigFile);
    String value = reader.getStrValue(key);
    // The value is inserted as read, with no escaping.
    String data = "{\"visitLogConf\":\"" + value + "\"}";
    response.setContentType("text/html; charset=GBK");
    PrintWriter out = response.getWriter();
    try {
      out.print(data);
    } finally {
      out.flush();
      out.close();
    }
  }

  /**
   * Saves one "key=value" pair to ufs.properties and echoes the saved value.
   */
  private void saveLogConf(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String confData = request.getParameter("confData")
        .trim();
    String[] keyValuePair = confData.split("=");
    // Input without '=' has no second element and throws before anything is written; "a=b=c" saves
    // b.
    String key = keyValuePair[0], value = keyValuePair[1];
    String ufsConfigFile = FileStorageConfig.getNcHome() + "/" + "ierp/sf/ufsconfig/ufs.properties";
    ConfFileWriter writer = new ConfFileWriter(ufsConfigFile);
    // Unlike sysConfAction, backslashes in the value are kept as they are.
    writer.updateConFile(key, new String[] { value });
    response.setContentType("text/html; charset=GBK");
    PrintWriter out = response.getWriter();
    try {
      out.print("{\"confValue\":\"" + value + "\"}");
    } finally {
      out.flush();
      out.close();
    }
  }
}
