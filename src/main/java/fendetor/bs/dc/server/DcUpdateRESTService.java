/*
 * Receives document-center updates over HTTP as Java-serialized objects and passes them to the
 * IDcUpdateHandlerService found through NCLocator. GET and POST both go to doPost, which strips
 * the context, servlet and first path segment from the URI and rejects anything that does not
 * start with /files. onPut then reads one filtered HashMap and uses its operated code to choose
 * metadata or file handling. It replies with a serialized "success" string, or with the serialized
 * exception after a failure.
 */
package fendetor.bs.dc.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.common.NCLocator;
import nc.bs.logging.Logger;

import fendetor.bs.dc.handler.IDcUpdateHandlerService;
import fendetor.pub.dc.transfer.IDcTransfer;
import fendetor.pub.dc.vo.FileCategoryVO;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.dc.vo.NCFileVO;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FileStorageUtil;

import org.apache.commons.lang3.StringUtils;

public class DcUpdateRESTService extends HttpServlet {
  protected static final String PATH_FILES = "/files";
  private static final long serialVersionUID = -8382979211027357004L;

  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws IOException {
        doPost(req, resp);
  }
   
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Example: context /ctx, servlet /service and URI /ctx/service/dc/files give /dc/files
        // from getRelativePath and /files here.
        String path = getModulePath(req);

        if (!path.startsWith(PATH_FILES)) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        if (path.startsWith(PATH_FILES)) {
            onPut(req, resp);
        } else {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
        }
    }
   
  private void onPut(HttpServletRequest req, HttpServletResponse resp){
   ObjectInputStream ois = null;
   ObjectOutputStream oos = null;
   try {
       ServletInputStream inputStream = req.getInputStream();
       ois = new ObjectInputStream(inputStream);
       // The filter has to be set before readObject, because ObjectInputStream refuses a new
       // filter once reading has started; it limits which classes the request may deserialize.
       ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
       Object object = ois.readObject();
       int oper = -1;
       if (object != null&& object instanceof HashMap){
         HashMap params = (HashMap) object;
         // The code is unboxed from the map, so a missing operated entry throws before the
         // response stream is opened, and no exception object is sent back.
         oper = (Integer) params.get("operated");
         // The reply stream is opened only for map requests; any other payload gets status 400
         // with no body.
         oos = new ObjectOutputStream(resp.getOutputStream());
         IDcUpdateHandlerService handlerService = this.getHandlerService();
         switch(oper){
           case IDcTransfer.TRANSFER_VO:
             NCFileVO[] fileVoList = (NCFileVO[])params.get("NcFileVO");
             FileVersionVO[] versionVoList = (FileVersionVO[])params.get("FileVersionVO");
             FileCategoryVO[] categoryVoList = (FileCategoryVO[])params.get("FileCategoryVO");
             handlerService.dealVoList(fileVoList, versionVoList, categoryVoList);
             oos.writeObject("success");
             break;
           case IDcTransfer.TRANSFER_FILE:
             // the file content follows the parameter map in the same object stream
             NCFileVO fileVo = (NCFileVO)params.get("NcFileVO");
             FileVersionVO versionVo = (FileVersionVO)params.get("FileVersionVO");
             // The handler reads the file content straight from ois, so it must consume it before
             // the finally block closes the stream.
             handlerService.dealFile(fileVo, versionVo, ois);
             oos.writeObject("success");
         }
       } else {
         resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
       }
     }
      catch (Exception e)
     {
       Logger.error("请求出错");
       Logger.error(e);
       // When the reply stream exists, the exception is serialized back to the caller, then
       // rethrown wrapped so the container also sees the failure.
       if (oos != null) {
         try{
           oos.writeObject(e);
         } catch(IOException ioException){
           Logger.error(ioException);
         }
       }
       throw new FileStorageException("Send post request error:",e);
     } finally {
      closeInputStream(ois);  
      closeOutputStream(oos);
     }
  }
   
  protected String getModulePath(HttpServletRequest req) throws FileStorageException {
        String path = getRelativePath(req);

        if(path.length() < 2) {
            return path;
        }
        // Drops the first segment: for /dc/files, substring(1) is dc/files, the slash is at 2, and
        // substring(3) yields /files; a single segment such as /files is returned unchanged.
        int slash = path.substring(1).indexOf('/');
        if(slash == -1) {
            return path;
        }
        return path.substring(slash + 1);
    }
   
   protected void closeInputStream(InputStream is){
     if(is != null){
       try{
           is.close();
       } catch (IOException e){
           throw new FileStorageException("close inputStream error:" + e.getMessage());
       }
     }
   }
   
   protected void closeOutputStream(OutputStream os){
     if(os != null){
       try{
           os.close();
       } catch(IOException e){
           throw new FileStorageException("close outputStream error:" + e.getMessage());
       }
     }
   }
   
   private IDcUpdateHandlerService getHandlerService(){
       return NCLocator.getInstance().lookup(IDcUpdateHandlerService.class);
   }
   
   protected String getRelativePath(HttpServletRequest request){
        String uri = request.getRequestURI();
        String servletPath = request.getContextPath()  +  request.getServletPath();
        String path = uri.substring(servletPath.length());
       // An empty remainder, as when the URI equals the servlet path, becomes / so getModulePath
       // always gets a leading slash.
       if(StringUtils.isEmpty(path)){
         path = "/";
       }
       return path;
   }
}
