/*
 * SAX handler that reads file store configurations from an XML file located relative to the NC
 * home directory. Each fileStoreConf element opens a new FileStoreConf carrying its code and name
 * attributes; nested param elements add key/value pairs, and the trimmed text of fsvFactoryClsName
 * sets the factory class name. The finished conf is appended to the list when its element closes.
 * Parsing runs once, on the first call to getFileStoreConfList.
 */
package fendetor.pub.dc.file.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FileStoreConfParser extends DefaultHandler{

	private List<FileStoreConf> listConf = null ;
	
	private String filePath = null ;
	
	private transient FileStoreConf storeConf = null;
	private StringBuilder sb = new StringBuilder();
	
	public FileStoreConfParser(String filePath){
		this.filePath = filePath ;
	}
	
	public List<FileStoreConf> getFileStoreConfList(){
		// The list is created before parsing because endElement adds to it; a missing file or a
		// parse error leaves it empty or partly filled, and it is never re-read.
		if(this.listConf == null){
			this.listConf = new ArrayList<FileStoreConf>() ;
			this.parse(); 
		}
		return this.listConf ;
	}
	
	private void parse(){
		try{
			String ncHome = RuntimeEnv.getInstance().getNCHome();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 禁止解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			File confFile = new File(ncHome, this.filePath);
			if(confFile.exists()){
				parser.parse(confFile, this);
			}
		}catch(Exception e){
			// Errors are only logged, so callers cannot tell a bad file from an empty one.
			Logger.error(e.getMessage(),e);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text may arrive in several chunks, so it is accumulated until the element ends.
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if ("fsvFactoryClsName".equalsIgnoreCase(name) && storeConf != null) {
			String clsName = sb.toString().trim() ;
			storeConf.setFileStoreViewFactoryClsName(clsName);
		}else if ("fileStoreConf".equalsIgnoreCase(name)) {
			this.listConf.add(this.storeConf);
			this.storeConf = null ;
		}
		// Cleared at every end tag so the text of one element never leaks into the next.
		sb.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attrs) throws SAXException {
		if("fileStoreConf".equalsIgnoreCase(name)){
			this.storeConf = new FileStoreConf() ;
			
			String confCode = this.getEleAttr(attrs, "code", null);
			String confName = this.getEleAttr(attrs, "name", null);
			
			this.storeConf.setCode(confCode);
			this.storeConf.setName(confName);
		}else if("param".equalsIgnoreCase(name) && storeConf != null){
			String key = this.getEleAttr(attrs, "key", null);
			String value = this.getEleAttr(attrs, "value", null);
			// A param without a key is skipped; a missing value is stored as null.
			if(key != null)
				this.storeConf.putParamValue(key, value);
		}
	}
	
	private String getEleAttr(Attributes attrs, String key, String defValue) {
		String value = attrs.getValue(key);
		if (value == null)
			value = defValue;
		return value;
	}

}
