/*
 * Holds metadata for a picture or note attached to a hole of a round, and stores and queries these
 * records through native methods that take fields or return XML. Query results are parsed by a SAX
 * XmlHandler into RoundPicInfo lists; lat, lon and frontCourseId are not read from that XML.
 * getImagePath finds a local image file. It falls back first to a root folder and then to a
 * download from an S3 URL built from the image id. It records the outcome in imgFound and
 * imgDownloadSuccess.
 */
package com.dalnotia.golfshotlibrary.models;

import android.content.Context;

import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RoundPicInfo implements Serializable
{
	private static final long serialVersionUID = 10003L;
    private String roundId;
    private String pictureUid;
    private String resourceType;
    private String localFPath;
    private int holeNumber;
    private int holePar;
    private String notes;
    private float lat,lon;
    /**
     * Set only by getImagePath; both stay false until that method runs.
     */
    private boolean imgFound, imgDownloadSuccess;
    private String frontCourseId;

    public String getFrontCourseId() {
		return frontCourseId;
	}

	public void setFrontCourseId(String frontCourseId) {
		this.frontCourseId = frontCourseId;
	}
    
    public String getRoundId()
    {
    	return roundId;
    }
    
    public void setRoundId(String id)
    {
    	roundId = id;
    }

    public String getPictureUid()
    {
    	return pictureUid;
    }

    public void setPictureUid(String id)
    {
    	pictureUid = id;
    }

    public String getResourceType()
    {
    	return resourceType;
    }

    public void setResourceType(String type)
    {
    	resourceType = type;
    }

    public String getLocalFPath()
    {
        // Never returns null; a missing path reads as an empty string.
        return localFPath == null ? "" : localFPath;
    }

    public void setLocalFPath(String s)
    {
    	localFPath = s;
    }

    public int getHoleNumber()
    {
    	return holeNumber;
    }
    
    public void setHoleNumber(int num)
    {
    	holeNumber = num;
    }
    
    public int getHolePar()
    {
    	return holePar;
    }
    
    public void setHolePar(int par)
    {
    	holePar = par;
    }
    
    public String getNotes()
    {
    	return notes;
    }
    
    public void setNotes(String text)
    {
    	notes = text;
    }

    public float getLat()
    {
    	return lat;
    }
    
    public void setLat(float f)
    {
    	lat = f;
    }
    
    public void setLon(float f)
	{
		lon = f;
	}
    
    public float getLon()
    {
    	return lon;
    }	

	public boolean getImgFound()
	{
		return imgFound;
	}
	
	public boolean getImgDownloadSuccess()
	{
		return imgDownloadSuccess;
	}

	private static class XmlHandler extends DefaultHandler
	{

		private List<RoundPicInfo> mResult;
		private RoundPicInfo mCurrent;
		private String mNode;
		private String mCharacters;

		public List<RoundPicInfo> getResult()
		{
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException 
		{
			super.startElement(uri, localName, name, attrs);
			if(localName.equals("roundPicInfoList"))
			{
				mResult = new ArrayList<RoundPicInfo>();
			}
			else if(localName.equals("roundPicInfo"))
			{
				mCurrent = new RoundPicInfo();
				mResult.add(mCurrent);
			}
			else
			{
				mNode = localName;
			}
			mCharacters = null;
		}

		
		@Override
		public void endElement(String uri, String localName, String name) throws SAXException 
		{
			super.endElement(uri, localName, name);
			if(mCharacters != null)
			{
				if(mNode.equals("roundId"))
				{
					mCurrent.roundId = mCharacters;
				}
				else if(mNode.equals("pictureUid"))
				{
					mCurrent.pictureUid = mCharacters;
				}
				else if(mNode.equals("resourceType"))
				{
					mCurrent.resourceType = mCharacters;
				}
				else if(mNode.equals("localFPath"))
				{
					mCurrent.localFPath = mCharacters;
				}
				else if(mNode.equals("holeNumber"))
				{
					mCurrent.holeNumber = Integer.parseInt(mCharacters);
				}
				else if(mNode.equals("holePar"))
				{
					mCurrent.holePar = Integer.parseInt(mCharacters);
				}
				else if(mNode.equals("notes"))
				{
					mCurrent.notes = mCharacters;
				}
			}
			// Reset to empty rather than null, so later text is still collected but the whitespace
			// before the closing item tag matches no field.
			mNode = "";
		}

		public void characters(char[] ch, int start, int length) throws SAXException 
		{
			// Text is ignored until the first leaf element has set mNode; after that, chunks are
			// joined because SAX may split one text node.
			if(mNode != null)
			{
				mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
			}
		}
	}
	
	private static List<RoundPicInfo> parseXml(String xml)
	{
		List<RoundPicInfo> roundPicInfos;

		try
		{
			XmlHandler handler = new XmlHandler();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();

			XMLReader xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(handler);
			// Parses the string in memory; a null or malformed string throws, and the method
			// returns null.
			xmlReader.parse(new InputSource(new StringReader(xml)));
			roundPicInfos = handler.getResult();
		}
		catch(Exception ex)
		{
			L.i("Failed to load RoundPicInfo.", ex);
			roundPicInfos = null;
		}
		return roundPicInfos;
	}
	
	/**
	 * Uses the given path when it is non-empty, otherwise IMGS_PATH plus the image id, creating
	 * that directory if needed. If that file is missing it tries ROOT_PATH plus the id, and only
	 * when that is missing too does it download into IMGS_PATH. The returned path may name a file
	 * that does not exist, when the download fails or the id is shorter than four characters.
	 */
	public String getImagePath(int i, String path, String imageUID, Context parent)
	{
		L.i("File path for position "+i+" is: "+path);
		String filePath = "";
		
		if(imageUID == null || imageUID == "")
		{
			
		}
		else
		{
			imageUID = appendJPG(imageUID);
		}
		
		if(path == null || path == "")
		{
			
			filePath = Constants.IMGS_PATH;
			
			File myDir = new File(filePath);
	    	if (!myDir.isDirectory())
	    		myDir.mkdirs();
			
			filePath = filePath + imageUID;
		}
		else
		{
			filePath = path;
		}
		// Assumed found until both the primary and the root location have been checked.
		imgFound = true;
		File file = new File(filePath);
        
        if(!file.exists())
        {
        	//there is an old file system that may have had the image already downloaded there, just in case we need to check there before we get it from the s3 server
        	L.i("File path for position "+i+" does not exist: "+imageUID);
        	
        	filePath = Constants.ROOT_PATH;
        	
        	filePath = filePath + imageUID;
        	
        	File rootFile = new File(filePath);
        	
        	if(!rootFile.exists())
        	{
        		imgFound = false;
            	imgDownloadSuccess = false;
        		filePath = Constants.IMGS_PATH + imageUID;
        		
        		String imageUrl = "";
        		// The URL needs the first four characters of the id, so shorter ids skip the
        		// download and leave imgDownloadSuccess false.
        		if(imageUID != null && imageUID.length() >= 4)
        		{
        			imageUrl = getimgUrl(imageUID);
        			imgDownloadSuccess = DownloadFromUrl(imageUrl, filePath, i,parent);
        		}
        		
        	}

        }
		
		return filePath;
	}
	
	/**
	 * Leaves the name unchanged when jpg appears after its first character, otherwise adds .jpg;
	 * for example abc becomes abc.jpg.
	 */
	private String appendJPG(String fileName)
	{
		if(fileName.indexOf("jpg") > 0)
		{
			return fileName;
		}
		else
		{
			fileName += ".jpg";
			return fileName;
		}
	}
	
	/**
	 * Shards the URL by id prefix: for an id abcd1234.jpg the result is S3_IMG_PATH followed by
	 * ab/abcd/abcd1234.jpg. It needs at least four characters, which getImagePath checks before
	 * calling.
	 */
	private String getimgUrl(String imageUID)
	{
		String imageUrl = "";
		
		imageUrl = Constants.S3_IMG_PATH+ imageUID.substring(0, 2) + "/" + imageUID.substring(0, 4) + "/"+ imageUID;
		
		if (! imageUrl.endsWith(".jpg")) imageUrl += ".jpg";
		
		return imageUrl;
		
	}
	
	/**
	 * Blocks the calling thread while it reads the whole response into memory, then writes it to
	 * fileName in a single write. Returns true only after the file is written; any exception is
	 * logged and yields false.
	 */
	public boolean DownloadFromUrl(String imageUrl, String fileName, int i, Context parent) 
    {
		boolean downLoaded = false;
        L.d("ImageManager", "downloading from server.......");
        try {
            URL url = new URL(imageUrl);
            File file = new File(fileName);

            long startTime = System.currentTimeMillis();
            L.i("Inside the DownloadFromURL-doInBackground");
            try 
            {
        	
        	
            URLConnection ucon = url.openConnection();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
        	
        	
            ByteArrayBuffer baf = new ByteArrayBuffer(500);
            
            int read = 0;
            int bufSize = 500;
    		byte[] buffer = new byte[bufSize];
            try {
    		// bis.read returns -1 at end of stream, which ends the loop; chunks of up to 500 bytes
    		// are appended to the growing buffer.
    		do {
          	 read = bis.read(buffer, 0, buffer.length);
         	   if (read > 0) {
         	   baf.append(buffer, 0, read);
         	   }
          } while (read > 0);
            } finally {
                bis.close();
            }

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baf.toByteArray());
            } finally {
                fos.close();
            }
            // The elapsed time uses whole-number division, so 1999 ms logs as 1 sec.
            L.d("ImageManager", "download ready in"
                                    + ((System.currentTimeMillis() - startTime) / 1000)
                                    + " sec");

        		downLoaded = true;

  		  }
            catch (IOException e) 
            {
                  L.d("ImageManager", "Error: " + e);
         		downLoaded = false;
            }
            catch(Exception ex)
            {
          	  L.i("download from s3 server failed :" + ex.toString(), fileName);
          	  downLoaded = false;
            }


     } catch (Exception e) {
    	L.i("download from s3 server failed :" + e.toString(), fileName);
    	downLoaded = false;

     }
        return downLoaded;
    }
	
	///////////////////////////////////////////////////////////////////////
	// Native Methods
	public static void deleteRoundPicInfo(String picUid)
	{
		nativeDelete(picUid);
	}

	public void insertPicInfo()
	{
		// The float lat and lon are widened to the native method's double parameters.
		nativeInsertPicInfo(roundId, pictureUid, resourceType, localFPath, holeNumber, holePar, notes, lat, lon);
	}

	public static List<RoundPicInfo> getRoundPics(String roundId)
	{
		String xml = nativeGetRoundPics(roundId);
		return parseXml(xml);
	}
	
	public static List<RoundPicInfo> getNotesForCourse(String frontCourseId, String backCourseId)
	{
		// Both course ids go to the native query, and the returned XML is parsed with the same
		// handler as getRoundPics.
		String xml = nativeGetNotesForCourse(frontCourseId, backCourseId);
		return parseXml(xml);
	}
	
	public static void updateCaption(String pictureUid, String newCaption)
	{
		if(newCaption == null)
		{
			newCaption = "";
		}
		nativeUpdateRoundPicInfoCaption(pictureUid, newCaption);
	}

	private native static void nativeUpdateRoundPicInfoCaption(String pictureUid, String newCaption);

	private native static void nativeDelete(String picUid);

	private native static void nativeInsertPicInfo(String roundId, String pictureUid, String resourceType, String localFPath, int holeNumber, int holePar, String notes, double lat, double lon);

	private native static String nativeGetRoundPics(String roundId);

	private native static String nativeGetNotesForCourse(String frontCourseId, String backCourseId);
	
}
