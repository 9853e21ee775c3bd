/*
 * Saves and loads a list of desktop connections as XML in userMessage/message.xml under a
 * directory the caller supplies. xmlWrite rewrites the whole file from a user list and xmlRead
 * rebuilds that list, so the tag names in the two methods must stay in step. Both methods log
 * failures instead of throwing. A caller may therefore get an empty or partial list from a read,
 * and no signal from a failed write.
 */
package cn.zenmeto.xiaozhi.tv.util;

import android.util.Log;
import android.util.Xml;

import cn.zenmeto.xiaozhi.tv.model.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class LoginUserMsg {
	
	private static final String APPEND_DIR = File.separator + "userMessage";
	private static final String FILE_NAME = "message.xml";
	
	/**
	 * 读取存在文件中的用户连接桌面信息
	 * @param fileDirName
	 * @return 读取到的用户列表
	 */
	public static List<User> xmlRead(File fileDirName) {
		// Appends a separator and userMessage to the directory path, so /data/files becomes
		// /data/files/userMessage.
		String xmlPath = fileDirName + APPEND_DIR;
		XmlPullParser parser = Xml.newPullParser(); 
		User user = null;
		List<User> users = new ArrayList<User>();
		InputStream is = null;
		try {
			File f = new File(xmlPath, FILE_NAME);
			is = new FileInputStream(f);
		    parser.setInput(is, "UTF-8");
			int event_type = parser.getEventType();
			// Each event is handled, then parser.next advances; the loop stops at END_DOCUMENT.
			while(event_type != XmlPullParser.END_DOCUMENT) {
				switch(event_type){
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// A user tag starts a fresh User. Child tags outside a user element are
						// ignored, because user is null there.
						if (name.equalsIgnoreCase("user")) {
							user = new User();
						}
						else if (user != null) {
							if (name.equalsIgnoreCase("address")) {
								user.setAddress(parser.nextText());
							}
							else if (name.equalsIgnoreCase("port")) {
								user.setPort(parser.nextText());
							}
							else if(name.equalsIgnoreCase("domain")) {
								user.setDomain(parser.nextText());							
							}
							else if (name.equalsIgnoreCase("username")) {
								user.setUsername(parser.nextText());
							}
							else if (name.equalsIgnoreCase("password")) {
								user.setPassword(parser.nextText());
							}
							else if (name.equalsIgnoreCase("isDefault")) {
								// The comparison is case-sensitive, so "TRUE" or "True" sets
								// false.
								if("true".equals(parser.nextText())) {
									user.setDefault(true);
								}
								else {
									user.setDefault(false);
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						String tagName = parser.getName();
						// A user is added only at its closing tag, so an element cut off before
						// that is dropped.
						if(tagName.equalsIgnoreCase("user")) {
							if (user != null) {
							   users.add(user);
                               user = null;
							}
						}
						break;
				}
				event_type = parser.next();
			}
		} catch (FileNotFoundException ex) {
			Log.e("message.xml read!", ex.toString());
		} catch (Exception exc) {
			Log.e("xml read error!", exc.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			}
			catch (IOException ex) {
				Log.e("IO close error!", ex.toString());
			}
		}
		return users;
	}
	
	/**
	 * 把用户信息存到文件里
	 * @param users
	 * @param fileDirName
	 */
	public static void xmlWrite(List<User> users, File fileDirName) {
		String xmlPath = fileDirName + APPEND_DIR;
		File f = new File(xmlPath);
		// mkdir creates only the last directory level, so the given directory must already exist.
		if (!f.exists()) {
			f.mkdir();
		}
        
		FileWriter writer = null;
		try {
			File file = new File(xmlPath, FILE_NAME);
			if (!file.exists()) {
				file.createNewFile();
			}
			XmlSerializer xmlSerializer = Xml.newSerializer();       
			// FileWriter truncates an existing file, so each call replaces all saved users rather
			// than appending.
			writer = new FileWriter(file);  
			xmlSerializer.setOutput(writer);  
			xmlSerializer.startDocument("UTF-8", true);  
	        xmlSerializer.startTag(null, "users");//<users>    
	        // Each user gets six child elements: address, port, domain, username, password and
	        // isDefault, the tags xmlRead looks for.
	        for (int j = 0; j < users.size(); j++) {
				User user = users.get(j);
		        xmlSerializer.startTag(null, "user");//<user>    
		        //address
		        xmlSerializer.startTag(null, "address");//<address>    
		        xmlSerializer.text(user.getAddress());    
		        xmlSerializer.endTag(null, "address"); //</address>    
		        //port
		        xmlSerializer.startTag(null, "port");//<port>    
		        xmlSerializer.text(user.getPort());    
		        xmlSerializer.endTag(null, "port");//</port>    
		        //domain
		        xmlSerializer.startTag(null, "domain");//<domain>  
		        xmlSerializer.text(user.getDomain());
		        xmlSerializer.endTag(null, "domain");//</domain>  
		        //username
		        xmlSerializer.startTag(null, "username");//<username>
		        xmlSerializer.text(user.getUsername());
		        xmlSerializer.endTag(null, "username");//</username>  
		        //password
		        xmlSerializer.startTag(null, "password");//<password>
		        xmlSerializer.text(user.getPassword());
		        xmlSerializer.endTag(null, "password");//</password>  
		        //isDefault
		        xmlSerializer.startTag(null, "isDefault");//<isDefault>
		        // Written as "true" or "false", the exact text xmlRead compares against.
		        xmlSerializer.text(String.valueOf(user.isDefault()));
		        xmlSerializer.endTag(null, "isDefault");//</isDefault>
		        xmlSerializer.endTag(null, "user");//</user> 
	        }
	        xmlSerializer.endTag(null, "users");//</users> 
	        xmlSerializer.endDocument(); 
	        // Flushes the serialized document to the file. The finally block still closes the
	        // writer after a failed write.
	        writer.flush(); 
		} catch (IOException ex) {
		    Log.e("message.xml write!", ex.toString());
		}
		finally {
			try {
				if (writer != null) {
			        writer.close();
				}
			}
			catch (IOException ex) {
				Log.e("IO close error!", ex.toString());
			}
		}
	}
	
}
