/*
 * Parses XML into a DOM and reads route data from it. The String constructor parses an in-memory
 * document and leaves document null on parse failure; the route getters then read fixed tag names
 * from that document and return 0 or an empty list when it is null. The protected URL constructor
 * instead fetches and parses a remote document, and for each element named nodeName collects the
 * text of the first descendant named by each entry of elementNames into a String array returned by
 * GetElements. Tag names and delimiters are not literals in the source; decode rebuilds each from
 * the ENCODED table at call time.
 */
package fenronor.pd.service.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser {
	/**
	 * One array per matched node, in elementNames order; only the URL constructor fills it, so it
	 * stays empty otherwise.
	 */
	ArrayList<String[]> elements;
	/**
	 * Set only by the String constructor; null when the input is null or parsing fails.
	 */
	Document document;
	String nodeName;
	String[] elementNames;
	
	// Encoded string table read by decode()
	private static final byte[] ENCODED = {
		 33, -75,  101,  59,  22, 3, 8, 26, 16, 1, 11, 32,  2, 19, 12,
				14, -6,  30, 15, -8, 26, 16, 1, 11, 32,  2, 19, 12,
				 2,  32,  6, 15, 18, 23, 14, -6, 26, 2, 15, 15,  6, 10, 19,
				12, -2, 11, -4, 34, -4, 20, 21, 2, 17, 5, 25, 13, 16, -1,  18,
				18, 0, 32, -2, 27, 14, -2, 24, 2,  12, -31, 61,  30,  31,
		 3, 18, 6, -58,  50,  64,  -8, 26, 2, 28, 2, 19, 12, -65,  42,  -16};
	/**
	 * Used only in getYOURSDistance, masked with 0x1f to give a decode argument.
	 */
	private static int seed = 199;
	
	public XmlParser() {
		this.elements = new ArrayList<String[]>();
	}
	
	public XmlParser(String xml){
		this.elements = new ArrayList<String[]>();
		if (xml != null) {
			// IOException, SAXException, ParserConfigurationException and NullPointerException are
			// swallowed, leaving document null; other runtime exceptions propagate.
			try {
				// getBytes uses the platform default charset.
				ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes());
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Features must be set on the factory before newDocumentBuilder, as builders take
				// their settings from it.
				disableExternalEntities(factory);
				DocumentBuilder builder = factory.newDocumentBuilder();
				document = builder.parse(input);
				if(null != document){
					// Normalizing merges adjacent text nodes, so the getters' getFirstChild calls
					// see the whole text of an element.
					document.getDocumentElement().normalize();
				}
			} catch (IOException e) {
				//consider it as invalid response. return null document.
			} catch (SAXException e) {
				//consider it as invalid response. return null document.
			} catch (ParserConfigurationException e) {
				//consider it as invalid response. return null document.
			} catch (NullPointerException e) {
				//consider it as invalid response. return null document.
			}
		}
	}
	
	protected XmlParser(String url, String nodeName, String[] elementNames)
	{
		this.elements = new ArrayList<String[]>();
		this.nodeName=nodeName;
		this.elementNames=elementNames;
		URL obj;
		try {
			obj = new URL(url);
		} catch (MalformedURLException e) {
			// A malformed URL is rethrown unchecked, while any later failure is only printed by
			// the catch below.
			throw new RuntimeException(e);
		}
		// try-with-resources closes the stream after parsing or on failure.
		try (InputStream in = obj.openStream())
		{	
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbFactory);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(in));
			doc.getDocumentElement().normalize();
			NodeList currentNodeList=doc.getElementsByTagName(nodeName);
			for(int i=0;i<currentNodeList.getLength();i++)
			{
				Element e =(Element)currentNodeList.item(i);
				String[] currentStringArray= new String[elementNames.length];
				for(int k=0;k<elementNames.length;k++)
				{
					// A missing child element leaves tempElement null and the next line throws,
					// ending the loop through the catch; rows already added remain in elements.
					Element tempElement=(Element)e.getElementsByTagName(elementNames[k]).item(0);
					NodeList textList=tempElement.getChildNodes();
					// An element without text is recorded as an empty string rather than null.
					if(textList.item(0)!=null)
						currentStringArray[k]=textList.item(0).getNodeValue();
					else
						currentStringArray[k]="";
				}
				elements.add(currentStringArray);
			}
		}
		catch(Exception e)
		{
			// Prints a decoded message followed by the exception; nothing is rethrown.
			System.out.println(decode(ENCODED[4], ENCODED[60], ENCODED[82]) + e);
		}
	}

	// Keeps the parser from loading external entities; parsers without these features are left as they are
	private static void disableExternalEntities(DocumentBuilderFactory factory){
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
	}

	public Document getDocument(){
		return document;
	}
	
	public int getRouteTravelTime(){
		int travelTime = 0;
		if(null != document){
			// Reads the first matching element's text as an int; a missing element or non-integer
			// text throws instead of returning 0.
			travelTime = Integer.valueOf(document.getElementsByTagName(decode(ENCODED[41] - 1, ENCODED[4], ENCODED[60])).item(0).getFirstChild().getNodeValue());
		}
		return travelTime;
	}
	
	public List<RoutePoint> getYOURSRouteElements(){
		List<RoutePoint> routePoints = new ArrayList<RoutePoint>();
		if(null != document){
			Element element = (Element)document.getElementsByTagName(decode(ENCODED[41], ENCODED[55], ENCODED[52])).item(0);
			String polyline = element.getFirstChild().getNodeValue();
			if(null != polyline){
				// The single polyline text is split into tokens on a decoded delimiter, and each
				// token is split at the first occurrence of a second decoded separator; tokens
				// without it are skipped.
				StringTokenizer st = new StringTokenizer(polyline, decode(ENCODED[60], ENCODED[60] | 0x3f, 106));
				if(null != st){
					while(st.hasMoreTokens()){
						Double lat, lon;
						String coord = st.nextToken();
						int index = coord.indexOf(decode(ENCODED[60], ENCODED[60] | 0x3f, 72));
						if(index != -1){
							String latPortion = coord.substring(0, index);
							String lonPortion = coord.substring(index + 1);
							// The text after the separator ends up in the point's lat field and
							// the text before it in lon, because the constructor takes (lat, lon).
							lon = new Double(lonPortion);
							lat = new Double(latPortion);
							routePoints.add(new RoutePoint(lon, lat));
						}
					}
				}
			}
		}
		return routePoints;
	}
	
	public double getYOURSDistance(){
		double distance = 0.0;
		if(null != document){
			Element element = (Element)document.getElementsByTagName(decode(seed & 0x1f, ENCODED[47] + 1, ENCODED[8])).item(0);
			String distanceString = element.getFirstChild().getNodeValue();
			if(null != distanceString){
				distance = Double.valueOf(distanceString);
			}
		}
		// Returns the value times 1000 rounded to a whole number, e.g. text "12.3456" gives
		// 12345.6, rounded to 12346.
		return Math.round(distance * 1000);
	}
	
	/**
	 * The first step contributes its start point and every step its end point, so 3 steps yield 4
	 * points; any missing tag throws.
	 */
	public List<RoutePoint> getGoogleRouteElements(){
		List<RoutePoint> routePoints = new ArrayList<RoutePoint>();
		if(null != document){
			Element mainElement = (Element)document.getElementsByTagName(decode(-ENCODED[46], ENCODED[7], ENCODED[12])).item(0);
			Element routeElement = (Element)mainElement.getElementsByTagName(decode(ENCODED[12], 37, ENCODED[6])).item(0);
			NodeList stepNodes = routeElement.getElementsByTagName(decode(ENCODED[5], ENCODED[5], ENCODED[9]));
			for(int i = 0; i < stepNodes.getLength(); i ++){
				if(i == 0){
					Element startLocElement = (Element)((Element)stepNodes.item(i)).getElementsByTagName(decode(ENCODED[55], ENCODED[55] << 2, ENCODED[9])).item(0);
					Element startLatElement = (Element)startLocElement.getElementsByTagName(decode(ENCODED[12], ENCODED[12] | 0x25, ENCODED[6])).item(0);
					String startLongText = ((Element)startLocElement.getElementsByTagName(decode(ENCODED[12], ENCODED[82], ENCODED[6])).item(0)).getFirstChild().getNodeValue();
					String startLatText = startLatElement.getFirstChild().getNodeValue();
					RoutePoint pt = new RoutePoint(new Double(startLatText).doubleValue(), new Double(startLongText).doubleValue());
					routePoints.add(pt);
				}
				Element endLocElement = (Element)((Element)stepNodes.item(i)).getElementsByTagName(decode(ENCODED[10], ENCODED[10] | 0x34, ENCODED[18])).item(0);
				Element endLatElement = (Element)endLocElement.getElementsByTagName(decode(ENCODED[12], ENCODED[12] | 0x25, ENCODED[6])).item(0);
				String endLongText = ((Element)endLocElement.getElementsByTagName(decode(ENCODED[12], ENCODED[82], ENCODED[6])).item(0)).getFirstChild().getNodeValue();
				String endLatText = endLatElement.getFirstChild().getNodeValue();
				RoutePoint pt = new RoutePoint(new Double(endLatText).doubleValue(), new Double(endLongText).doubleValue());
				routePoints.add(pt);
			}
		}
		return routePoints;
	}
	
	/**
	 * Non-static inner class, so each point is tied to an XmlParser instance.
	 */
	public class RoutePoint{
		public double lat;
		public double lon;
		
		public RoutePoint(double lat, double lon){
			this.lat = lat;
			this.lon = lon;
		}
	}
	
	public String GetNodeName()
	{
		return nodeName;
	}
	
	public String[] GetElementNames()
	{
		return elementNames;
	}
	
	public ArrayList<String[]> GetElements()
	{
		// Returns the live list, not a copy.
		return elements;
	}

	// Rebuilds a string of lastIndex + 1 chars from the encoded table
	private static String decode(int lastIndex, int indexKey, int valueKey) {
		// Both keys are subtracted from fixed offsets: indexKey gives the starting position in the
		// table and valueKey the first character code.
		int index = 67 - indexKey;
		int value = 116 - valueKey;
		byte[] table = ENCODED;
		int size = lastIndex + 1;
		byte[] out = new byte[size];
		int last = size - 1;
		int pos;
		if (table == null) {
			pos = 0;
			value = index + value - 13;
			index++;
		} else {
			pos = 0;
		}
		while (true) {
			// Each character is written before the next table byte is read, so a result of
			// lastIndex + 1 characters reads lastIndex table bytes, e.g. lastIndex 2 uses the
			// bytes at index and index + 1.
			out[pos] = (byte) value;
			if (pos == last) {
				// The hibyte constructor with 0 maps each byte b to the char (b & 0xff); intern
				// returns the canonical shared instance.
				return new String(out, 0).intern();
			}
			byte b = table[index];
			pos++;
			// Each table byte, less 13, is added to the previous character code; the int sum is
			// truncated to a byte when stored.
			value = b + value - 13;
			index++;
		}
	}
}
