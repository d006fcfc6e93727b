/*
 * Holds UI-facing state as text entries in one Properties map, with a setter and getter pair per
 * entry whose key comes from decodeString, a static helper that rebuilds each key text from the
 * byte table at the bottom of the class. Setters write text, turning numbers into text by string
 * concatenation. Getters read it back, some parsing it to int, long or double and some supplying a
 * default built the same way. The play* methods raise presence flags that the matching is* methods
 * test. saveToString and loadFromString turn the whole map into one delimited string and back, and
 * reset empties it.
 */
package fenronor.pd.service;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Every public method works only on the properties field, and no entry exists until its setter or
 * loadFromString puts it there. A setter and its getter reach the same entry only because they
 * pass identical arguments to decodeString, so changing the arguments on one side alone splits
 * them onto different keys.
 */
public class UIData
{
	/**
	 * stuff to use in the ui
	 */
	private Properties properties = new Properties();
	/**
	 * Stores a flag entry whose value is never read back, since isPlaySound only tests whether the
	 * key is present. Every play* method stores the value from the same decodeString call, so
	 * flags differ only by key. Nothing here removes a single flag; only reset or loadFromString
	 * drops it.
	 */
	public void playSound()
	{
		// seed & 0x1ef is computed at call time from the static seed: 122 & 0x1ef is 106, which
		// becomes the base of the flag value text.
		properties.setProperty(decodeString(102, stringTable[68], 321), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlaySound()
	{
		// Stays true from the first playSound call until reset or loadFromString clears the map;
		// checking does not consume the flag.
		return properties.getProperty(decodeString(102, stringTable[68], 321)) != null;
	}

	public void playMovementSound()
	{
		properties.setProperty(decodeString(102, stringTable[12], stringTable[12] | 0x3c2), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlayMovementSound()
	{
		// Must pass exactly the arguments used in playMovementSound, including the ORed offset, or
		// it would test a different key.
		return properties.getProperty(decodeString(102, stringTable[12], stringTable[12] | 0x3c2)) != null;
	}
	

	public void playMovementOriSound()
	{
		properties.setProperty(decodeString(102, stringTable[543], 1191), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlayMovementOriSound()
	{
		// Like every is* method here, returns false both when the flag was never raised and after
		// reset.
		return properties.getProperty(decodeString(102, stringTable[543], 1191)) != null;
	}
	
	public void playMobilityCommandSound()
	{
		properties.setProperty(decodeString(102, stringTable[376], 101), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlayMobilityCommandSound()
	{
		return properties.getProperty(decodeString(102, stringTable[376], 101)) != null;
	}
	
	

	/**
	 * Shares its base and length arguments with playDrivingSound and playCarExitSound, differing
	 * only in offset, so all three keys have the same length and first character but are read from
	 * different positions in the table.
	 */
	public void playWalkingSound()
	{
		properties.setProperty(decodeString(102, stringTable[133], 748), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlayWalkingSound()
	{
		return properties.getProperty(decodeString(102, stringTable[133], 748)) != null;
	}
	
	

	public void playDrivingSound()
	{
		properties.setProperty(decodeString(102, stringTable[133], 856), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlayDrivingSound()
	{
		return properties.getProperty(decodeString(102, stringTable[133], 856)) != null;
	}
	


	public void playGpsErrorSound()
	{
		// Uses the same table element for length as playMovementSound and playStopDeepSleep, but
		// ORs a different mask into the offset.
		properties.setProperty(decodeString(102, stringTable[12], stringTable[12] | 0x442), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlayGpsErrorSound()
	{
		return properties.getProperty(decodeString(102, stringTable[12], stringTable[12] | 0x442)) != null;
	}
	
	

	public void playRestartErrorSound()
	{
		properties.setProperty(decodeString(102, stringTable[1458], stringTable[1458] | 0x1aa), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlayRestartErrorSound()
	{
		return properties.getProperty(decodeString(102, stringTable[1458], stringTable[1458] | 0x1aa)) != null;
	}
	
	

	public void playCarExitSound()
	{
		properties.setProperty(decodeString(102, stringTable[133], 1620), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlayCarExitSound()
	{
		return properties.getProperty(decodeString(102, stringTable[133], 1620)) != null;
	}
	
	

	public void playStartSound()
	{
		// playRadarSound passes the same base and length, so its key has the same length and first
		// character as this one and only the offset tells them apart.
		properties.setProperty(decodeString(102, stringTable[47], 619), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlayStartSound()
	{
		return properties.getProperty(decodeString(102, stringTable[47], 619)) != null;
	}
	
	
	

	public void playStopSound()
	{
		properties.setProperty(decodeString(102, stringTable[57], 212), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlayStopSound()
	{
		return properties.getProperty(decodeString(102, stringTable[57], 212)) != null;
	}
	
	

	public void playLockedSound()
	{
		properties.setProperty(decodeString(102, stringTable[296], 833), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlayLockedSound()
	{
		return properties.getProperty(decodeString(102, stringTable[296], 833)) != null;
	}
	
	

	public void playRadarSound()
	{
		properties.setProperty(decodeString(102, stringTable[47], 308), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlayRadarSound()
	{
		return properties.getProperty(decodeString(102, stringTable[47], 308)) != null;
	}
	
	

	public void playRadarContSound()
	{
		properties.setProperty(decodeString(102, stringTable[185], 1042), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlayRadarContSound()
	{
		return properties.getProperty(decodeString(102, stringTable[185], 1042)) != null;
	}
	
	
	public void playSoundParkingSpot()
	{
		// Here a table element, stringTable[4], serves as the offset instead of a literal;
		// isPlaySoundParkingSpot must read the same element.
		properties.setProperty(decodeString(102, stringTable[543], stringTable[4]), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlaySoundParkingSpot()
	{
		return properties.getProperty(decodeString(102, stringTable[543], stringTable[4])) != null;
	}
	
	
	public void playSoundParkingSpot2()
	{
		properties.setProperty(decodeString(102, stringTable[1458], 1645), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}
	
	public boolean isPlaySoundParkingSpot2()
	{
		return properties.getProperty(decodeString(102, stringTable[1458], 1645)) != null;
	}

	public void playStartDeepSleep()
	{
		// Flags raised by this method and playStopDeepSleep are independent entries: raising one
		// does not clear the other.
		properties.setProperty(decodeString(102, stringTable[185], stringTable[185] | 0x2ea), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}

	public boolean isPlayStartDeepSleep()
	{
		return properties.getProperty(decodeString(102, stringTable[185], stringTable[185] | 0x2ea)) != null;
	}
	
	
	public void playStopDeepSleep()
	{
		properties.setProperty(decodeString(102, stringTable[12], stringTable[12] | 0x188), decodeString(seed & 0x1ef, stringTable[10], 1298));
	}

	public boolean isPlayStopDeepSleep()
	{
		return properties.getProperty(decodeString(102, stringTable[12], stringTable[12] | 0x188)) != null;
	}
		
	
	public void setScrOnChecked( boolean checked )
	{
		// Stores checked as the text "true" or "false". getScrOnChecked hands that text back
		// unparsed, so callers compare strings or use Boolean.parseBoolean. It returns null until
		// the first set.
		properties.setProperty( decodeString(73, stringTable[97], 355)  , checked+"");
	}

	public String getScrOnChecked()
	{
		return properties.getProperty( decodeString(73, stringTable[97], 355));
	}

	public void setStateColor( int state, int color)
	{
		// Packs both ints into one entry: state, then a separator string, then color.
		// getStateColor returns the combined text unsplit, so a reader must split at that same
		// separator. setRestartCounterSeconds uses the identical separator call.
		properties.setProperty(decodeString(73, stringTable[83], 1555), state+decodeString(stringTable[7], stringTable[4], stringTable[145])+color);
	}

	public String getStateColor()
	{
		return properties.getProperty(decodeString(73, stringTable[83], 1555));
	}

	public void setState( int state )
	{
		// Stores Integer.toString text, so getState parses exactly what was written, for example
		// -7 becomes "-7" and comes back as -7.
		properties.setProperty( decodeString(73, stringTable[50], 208)  , state+"");
	}

	public int getState()
	{
		// Falls back to a default string when the key is absent, and that default must itself be
		// integer text for an unset state to parse. Any non-integer value, for example one placed
		// by loadFromString, makes parseInt throw NumberFormatException; the same holds for every
		// parsing getter below.
		return Integer.parseInt( properties.getProperty( decodeString(73, stringTable[50], 208),decodeString(stringTable[484], stringTable[4], stringTable[145])));
	}

	public void setParkingTime( long time )
	{
		// The offset seed << 2 is recomputed on each call: with seed at 122 it is 488, and
		// getParkingTime computes the same value.
		properties.setProperty( decodeString(70, stringTable[537], seed << 2)  , time+"");
	}

	public long getParkingTime()
	{
		// Unlike getState, this falls back to a default built from different arguments, also used
		// by getStallCnt, and parses with Long.parseLong, so a stored value beyond the long range
		// throws NumberFormatException.
		return Long.parseLong( properties.getProperty( decodeString(70, stringTable[537], seed << 2),decodeString(stringTable[315], stringTable[78], 1272)));
	}

	public void setDriving( long time )
	{
		// 122 & 0xbf is 58 (0111 1010 AND 1011 1111 gives 0011 1010), so the key starts from base
		// 58. setDrivingCnt and setDebugText use the same masked base.
		properties.setProperty( decodeString(seed & 0xbf, stringTable[11], 1421)  , time+"");
	}

	public long getDriving()
	{
		return Long.parseLong( properties.getProperty( decodeString(seed & 0xbf, stringTable[11], 1421),decodeString(stringTable[484], stringTable[4], stringTable[145])));
	}

	public void setWalking( long time )
	{
		properties.setProperty( decodeString(77, stringTable[11], 193)  , time+"");
	}

	public long getWalking()
	{
		return Long.parseLong( properties.getProperty( decodeString(77, stringTable[11], 193),decodeString(stringTable[484], stringTable[4], stringTable[145])));
	}

	public void setDrivingCnt( String cnt )
	{
		// Stores the caller's String as given, so passing null throws NullPointerException,
		// because Properties rejects null values. Setters that append +"" instead store the text
		// "null".
		properties.setProperty( decodeString(seed & 0xbf, stringTable[83], 168)  , cnt);
	}

	public String getDrivingCnt()
	{
		// Returns the stored text or the common default unparsed, unlike getWalkingCnt, which
		// parses its value to long.
		return properties.getProperty( decodeString(seed & 0xbf, stringTable[83], 168),decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	public void setWalkingCnt( long cnt )
	{
		properties.setProperty( decodeString(77, stringTable[83], 567)  , cnt+"");
	}
	
	public long getWalkingCnt()
	{
		// setWalkingCnt writes Long.toString text, so a value stored through it always parses.
		// Text put under this key by loadFromString may not.
		return Long.parseLong( properties.getProperty( decodeString(77, stringTable[83], 567),decodeString(stringTable[484], stringTable[4], stringTable[145])));
	}

	public void setStallCnt( String cnt )
	{
		properties.setProperty( decodeString(73, stringTable[50], 1635)  , cnt);
	}

	public String getStallCnt()
	{
		// Shares its default with getParkingTime rather than the common default used by most
		// getters.
		return properties.getProperty( decodeString(73, stringTable[50], 1635),decodeString(stringTable[315], stringTable[78], 1272));
	}

	public void setAccSampleRate( long rate )
	{
		// -stringTable[1631] negates a byte read from the table, so the base is an int that can
		// fall outside the byte range; decodeString keeps only the low 8 bits of each character it
		// stores.
		properties.setProperty( decodeString(-stringTable[1631], stringTable[57], 1073)  , rate+"");
	}

	public long getAccSampleRate()
	{
		return Long.parseLong( properties.getProperty( decodeString(-stringTable[1631], stringTable[57], 1073),decodeString(stringTable[484], stringTable[4], stringTable[145])));
	}
	

	public void setBatteryLevel( String level )
	{
		// 122 & 0xbc is 56, the base shared with the battery statistics and barometer keys.
		properties.setProperty( decodeString(seed & 0xbc, stringTable[97], 514)  , level);
	}

	public String getBatteryLevel()
	{
		return properties.getProperty( decodeString(seed & 0xbc, stringTable[97], 514));
	}
	

	public void setAccuracyView( String accuracy )
	{
		properties.setProperty( decodeString(-stringTable[1631], stringTable[97], 1458)  , accuracy);
	}

	public String getAccuracyView()
	{
		return properties.getProperty( decodeString(-stringTable[1631], stringTable[97], 1458));
	}
	
	public void setLastLocationView( String location )
	{
		// 122 & 0x1c7 is 66, the base shared with the listener status, location filter and
		// location history keys.
		properties.setProperty( decodeString(seed & 0x1c7, stringTable[133], 1443)  , location);
	}

	public String getLastLocationView()
	{
		return properties.getProperty( decodeString(seed & 0x1c7, stringTable[133], 1443));
	}
	
	public void setCellIdView( String cellId )
	{
		// The base is another negated table element, shared with the cell info, car distance,
		// charger interval, CPU status and calendar address keys.
		properties.setProperty( decodeString(-stringTable[746], stringTable[140], stringTable[140] | 0x5b8)  , cellId);
	}

	public String getCellIdView()
	{
		return properties.getProperty( decodeString(-stringTable[746], stringTable[140], stringTable[140] | 0x5b8));
	}
	
	public void setChargerBt( String chargerBt )
	{
		properties.setProperty( decodeString(89, stringTable[140], stringTable[140] | 0x39a)  , chargerBt);
	}

	public String getChargerBt()
	{
		return properties.getProperty( decodeString(89, stringTable[140], stringTable[140] | 0x39a));
	}
	
	public void setListenerStatus( String status )
	{
		properties.setProperty( decodeString(seed & 0x1c7, stringTable[47], 1607)  , status);
	}

	public String getListenerStatus()
	{
		return properties.getProperty( decodeString(seed & 0x1c7, stringTable[47], 1607));
	}
	
	public void setAlgoStatus( String stat )
	{
		properties.setProperty( decodeString(-stringTable[1631], stringTable[83], 682)  , stat);
	}

	public String getAlgoStatus()
	{
		return properties.getProperty( decodeString(-stringTable[1631], stringTable[83], 682));
	}
	
	public void setAccuracyViewColor( int color )
	{
		// Stores the int as text, while getAccuracyViewColor returns that text unparsed, so
		// callers must parse it themselves.
		properties.setProperty( decodeString(-stringTable[1631], stringTable[12], stringTable[12] | 0x583) , color+"");
	}

	public String getAccuracyViewColor()
	{
		return properties.getProperty( decodeString(-stringTable[1631], stringTable[12], stringTable[12] | 0x583));
	}
	
	
	public void setFixTime( String date )
	{
		properties.setProperty( decodeString(60, stringTable[11], 139)  , date);
	}

	public String getFixTime()
	{
		return properties.getProperty( decodeString(60, stringTable[11], 139));
	}
	
	
	public void setApproching( String approaching )
	{
		properties.setProperty( decodeString(-stringTable[1631], stringTable[83], 199)  , approaching);
	}

	public String getApproching()
	{
		return properties.getProperty( decodeString(-stringTable[1631], stringTable[83], 199));
	}
	
	
	public void setGPSTime( String date )
	{
		// The offset ORs a mask into a table element. setVersionText reads the same element with a
		// different mask.
		properties.setProperty( decodeString(-stringTable[663], stringTable[11], stringTable[11] | 0x661)  , date);
	}

	public String getGPSTime()
	{
		return properties.getProperty( decodeString(-stringTable[663], stringTable[11], stringTable[11] | 0x661));
	}
	

	public void setCarDistance( String distance )
	{
		properties.setProperty( decodeString(-stringTable[746], stringTable[537], 224)  , distance);
	}

	public String getCarDistance()
	{
		return properties.getProperty( decodeString(-stringTable[746], stringTable[537], 224));
	}
	
	/**
	 * put orientation in ui
	 */
	public void setOrientation( String azimuth  ,
			String pitch, String roll)
	{
		// The three values go into three separate entries by three separate calls, so the trio is
		// not written as one step and each getter below reads one entry alone.
		properties.setProperty( decodeString(69, stringTable[185], 648)   , azimuth);
		properties.setProperty( decodeString(69, stringTable[133], 1564)   , pitch);
		properties.setProperty( decodeString(69, stringTable[296], stringTable[296] | 0x681)   , roll);
	}

	public String getOrientationAzimuth()
	{
		return properties.getProperty( decodeString(69, stringTable[185], 648));
	}
	
	public String getOrientationPitch()
	{
		return properties.getProperty( decodeString(69, stringTable[133], 1564));
	}

	public String getOrientationRoll()
	{
		return properties.getProperty( decodeString(69, stringTable[296], stringTable[296] | 0x681));
	}
	
	public void setGPSSensor(double lat, double lng, double speed)
	{
		// Double concatenation writes Double.toString text, which Double.parseDouble turns back
		// into the same double; for example 32.5 becomes "32.5". NaN and infinities round-trip as
		// "NaN" and "Infinity".
		properties.setProperty( decodeString(-stringTable[663], stringTable[97], 576)   , lat+"");
		properties.setProperty( decodeString(-stringTable[663], stringTable[57], 1153)   , lng+"");
		// The offset here is a table element, stringTable[543], rather than a literal.
		properties.setProperty( decodeString(-stringTable[663], stringTable[47], stringTable[543])   , speed+"");
	}
	
	public double getGPSSensorLat()
	{
		// Each of the three GPS getters falls back to the common default and parses with
		// Double.parseDouble, which throws NumberFormatException on non-numeric text.
		return Double.parseDouble(properties.getProperty( decodeString(-stringTable[663], stringTable[97], 576),decodeString(stringTable[484], stringTable[4], stringTable[145])));
	}

	public double getGPSSensorLong()
	{
		return Double.parseDouble(properties.getProperty( decodeString(-stringTable[663], stringTable[57], 1153),decodeString(stringTable[484], stringTable[4], stringTable[145])));
	}

	public double getGPSSensorSpeed()
	{
		return Double.parseDouble(properties.getProperty( decodeString(-stringTable[663], stringTable[47], stringTable[543]),decodeString(stringTable[484], stringTable[4], stringTable[145])));
	}
	
	public void setRestartCounter( int counter )
	{
		// 122 & 0x1cc is 72, the base shared with the restart seconds and report interval keys.
		properties.setProperty( decodeString(seed & 0x1cc, stringTable[47], 1542)  , counter+"");
	}

	public int getRestartCounter()
	{
		// Its default uses stringTable[363] as base instead of stringTable[484], so an unset
		// counter falls back to a different string than getState.
		return Integer.parseInt( properties.getProperty( decodeString(seed & 0x1cc, stringTable[47], 1542),decodeString(stringTable[363], stringTable[4], stringTable[145])));
	}

	public void setCellInfo( String str )
	{
		properties.setProperty( decodeString(-stringTable[746], stringTable[5], 94)  , str);
	}

	public String getCellInfo()
	{
		// Falls back to its own default string, built from a different table element for length
		// than its key.
		return properties.getProperty( decodeString(-stringTable[746], stringTable[5], 94)   , decodeString(-stringTable[746], stringTable[50], stringTable[50] | 0x11a));
	}
	
	public void setRestartCounterSeconds( long counter, long now  )
	{
		// Joins counter and now with the same separator as setStateColor; getRestartCounterSeconds
		// returns the joined text unsplit.
		properties.setProperty( decodeString(seed & 0x1cc, stringTable[1458], stringTable[1458] | 0xe3)  , counter+decodeString(stringTable[7], stringTable[4], stringTable[145])+now);
	}
	
	public String getRestartCounterSeconds( )
	{
		return properties.getProperty( decodeString(seed & 0x1cc, stringTable[1458], stringTable[1458] | 0xe3) );
	}
	

	public void setTimeText( String date )
	{
		// 122 & 0x1cf is 74, the base shared with several totals, the test server address, the
		// traffic interval and the traffic server address keys.
		properties.setProperty( decodeString(seed & 0x1cf, stringTable[5], 348)  , date);
	}
	

	public void setBatteryStatText( String stats )
	{
		properties.setProperty( decodeString(seed & 0xbc, stringTable[537], 1376)  , stats);
	}
	
	public String getBatteryStatText( )
	{
		return properties.getProperty( decodeString(seed & 0xbc, stringTable[537], 1376));
	}

	public String getTimeText()
	{
		return properties.getProperty( decodeString(seed & 0x1cf, stringTable[5], 348));
	}
	
	public void setVersionText( String str )
	{
		properties.setProperty( decodeString(76, stringTable[11], stringTable[11] | 0x3f9)  , str);
	}

	public String getVersionText()
	{
		return properties.getProperty( decodeString(76, stringTable[11], stringTable[11] | 0x3f9));
	}
	
	public void setDebugText( String str )
	{
		properties.setProperty( decodeString(seed & 0xbf, stringTable[68], 1264)  , str);
	}

	public String getDebugText()
	{
		return properties.getProperty( decodeString(seed & 0xbf, stringTable[68], 1264));
	}
	
	public double getParkingSpotLat()
	{
		// Double.valueOf returns a boxed Double that is unboxed to the double result; a missing
		// key yields the parsed common default.
		return Double.valueOf(properties.getProperty( decodeString(70, stringTable[47], 1486)   , decodeString(stringTable[484], stringTable[4], stringTable[145])));
	}

	public void setParkingSpotLat( double lat  )
	{
		// getParkingSpotLat reads this same key, so the write and the read match.
		properties.setProperty( decodeString(70, stringTable[47], 1486)  , lat+"");
	}

	public double getParkingSpotLong()
	{
		return Double.valueOf(properties.getProperty( decodeString(70, stringTable[296], 1009)   , decodeString(stringTable[484], stringTable[4], stringTable[145])));
	}

	public void setParkingSpotLong( double lng  )
	{
		properties.setProperty( decodeString(70, stringTable[296], 1009)  , lng+"");
	}

	public void setParkingAccuracy( int meter )
	{
		properties.setProperty( decodeString(70, stringTable[296], 893)  , meter+"");
	}
	
	/**
	 * Parses with Integer.valueOf and widens the int to the double return type, so a stored "15"
	 * comes back as 15.0, while a stored "15.5" throws NumberFormatException even though the
	 * return type is double.
	 */
	public double getParkingAccuracy()
	{
		return Integer.valueOf(properties.getProperty( decodeString(70, stringTable[296], 893)   , decodeString(stringTable[484], stringTable[4], stringTable[145]))).intValue();
	}
	
	public void setAlgorithmState( int state  )
	{
		properties.setProperty( decodeString(-stringTable[1631], stringTable[68], stringTable[68] | 0x623)  , state+"");
	}

	public double getAlgorithmState( )
	{
		// Works the same way as getParkingAccuracy: the state is stored as int text and returned
		// widened to double.
		return Integer.valueOf(properties.getProperty( decodeString(-stringTable[1631], stringTable[68], stringTable[68] | 0x623)   , decodeString(stringTable[484], stringTable[4], stringTable[145]))).intValue();
	}
	
	
	public void setDistanceFromParkingSpot( long dist  )
	{
		properties.setProperty( decodeString(70, stringTable[5], 1600)  , dist+"");
	}

	public long getDistanceFromParkingSpot()
	{
		// Long.valueOf is unboxed to long; the stored text comes from Long.toString in
		// setDistanceFromParkingSpot.
		return Long.valueOf(properties.getProperty( decodeString(70, stringTable[5], 1600)   , decodeString(stringTable[484], stringTable[4], stringTable[145])));
	}

	public String getPredictedDestinationLat()
	{
		// Unlike most getters, an absent key yields an empty string here rather than null or the
		// common default.
		return properties.getProperty( decodeString(70, stringTable[1675], 386)   , "");
	}

	public void setPredictedDestinationLat( String str  )
	{
		properties.setProperty( decodeString(70, stringTable[1675], 386)  , str);
	}

	public String getPredictedDestinationLong()
	{
		return properties.getProperty( decodeString(70, stringTable[376], 1210)   , "");
	}

	public void setPredictedDestinationLong( String str  )
	{
		properties.setProperty( decodeString(70, stringTable[376], 1210)  , str);
	}

	public void setReportInterval( String interval )
	{
		// Appending "" to a String leaves non-null text unchanged but turns null into the text
		// "null". So this setter and the ones below that do the same never throw on null, whereas
		// the raw setters do.
		properties.setProperty( decodeString(seed & 0x1cc, stringTable[47], 587)  , interval+"");
	}

	public String getReportInterval()
	{
		return properties.getProperty( decodeString(seed & 0x1cc, stringTable[47], 587)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	public void setChargerReportInterval( String interval )
	{
		properties.setProperty( decodeString(-stringTable[746], stringTable[1458], 1336)  , interval+"");
	}
	
	public String getChargerReportInterval()
	{
		return properties.getProperty( decodeString(-stringTable[746], stringTable[1458], 1336)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
		
	public void setReportPeriod( String interval )
	{
		properties.setProperty( decodeString(seed & 0x1cc, stringTable[97], 822)  , interval+"");
	}

	public String getReportPeriod()
	{
		return properties.getProperty( decodeString(seed & 0x1cc, stringTable[97], 822)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	
	public void setReportSampleTime( String interval )
	{
		// The offset is stringTable[145], the same table element the common default call uses as
		// its offset.
		properties.setProperty( decodeString(seed & 0x1cc, stringTable[133], stringTable[145])  , interval+"");
	}
	
	public String getReportSampleTime()
	{
		return properties.getProperty( decodeString(seed & 0x1cc, stringTable[133], stringTable[145])   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	
	public void setReportMinInterval( String interval )
	{
		properties.setProperty( decodeString(seed & 0x1cc, stringTable[12], stringTable[12] | 0x1e2)  , interval+"");
	}

	public String getReportMinInterval()
	{
		return properties.getProperty( decodeString(seed & 0x1cc, stringTable[12], stringTable[12] | 0x1e2)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	public void setApproachInterval( String interval )
	{
		properties.setProperty( decodeString(-stringTable[1631], stringTable[133], 963)  , interval+"");
	}

	public String getApproachInterval()
	{
		return properties.getProperty( decodeString(-stringTable[1631], stringTable[133], 963)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	public void setApproachDistance( String distance )
	{
		properties.setProperty( decodeString(-stringTable[1631], stringTable[133], 994)  , distance+"");
	}

	
	public String getApproachDistance()
	{
		return properties.getProperty( decodeString(-stringTable[1631], stringTable[133], 994)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	
	public void setApproachEnableDistance( String distance )
	{
		// Reads its length from stringTable[280], shared with the location history and
		// maybe-parked keys, each with a different offset.
		properties.setProperty( decodeString(-stringTable[1631], stringTable[280], 1122)  , distance+"");
	}

	public String getApproachEnableDistance()
	{
		return properties.getProperty( decodeString(-stringTable[1631], stringTable[280], 1122)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	public void setApproachStartHour( String hour )
	{
		properties.setProperty( decodeString(-stringTable[1631], stringTable[12], 1386)  , hour+"");
	}

	public String getApproachStartHour()
	{
		return properties.getProperty( decodeString(-stringTable[1631], stringTable[12], 1386)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	public void setApproachEndHour( String hour )
	{
		properties.setProperty( decodeString(-stringTable[1631], stringTable[296], 1059)  , hour+"");
	}

	public String getApproachEndHour()
	{
		return properties.getProperty( decodeString(-stringTable[1631], stringTable[296], 1059)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	public void setMaybeParkWakeInterval( String interval )
	{
		properties.setProperty( decodeString(67, stringTable[1458], 537)  , interval+"");
	}

	public String getMaybeParkWakeInterval()
	{
		return properties.getProperty( decodeString(67, stringTable[1458], 537)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	public void setDrivingWakeInterval( String interval )
	{
		// 122 & 0xbf is 58 again, the same base as the driving keys, with yet another length
		// element and offset.
		properties.setProperty( decodeString(seed & 0xbf, stringTable[152], 932)  , interval+"");
	}

	public String getDrivingWakeInterval()
	{
		return properties.getProperty( decodeString(seed & 0xbf, stringTable[152], 932)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	public void setParkWakeInterval( String interval )
	{
		properties.setProperty( decodeString(70, stringTable[133], 1165)  , interval+"");
	}

	public String getParkWakeInterval()
	{
		return properties.getProperty( decodeString(70, stringTable[133], 1165)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	

	public void setStillWakeInterval( String interval )
	{
		properties.setProperty( decodeString(73, stringTable[12], stringTable[12] | 0xa1)  , interval+"");
	}

	public String getStillWakeInterval()
	{
		return properties.getProperty( decodeString(73, stringTable[12], stringTable[12] | 0xa1)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	public void setMovingWakeInterval( String interval )
	{
		properties.setProperty( decodeString(67, stringTable[185], stringTable[185] | 0x288)  , interval+"");
	}

	public String getMovingWakeInterval()
	{
		return properties.getProperty( decodeString(67, stringTable[185], stringTable[185] | 0x288)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	

	public void setEnableApproachReport( String enabled )
	{
		// seed | 0x500 sets bits above the seed: 122 | 0x500 is 1402, which becomes the offset.
		properties.setProperty( decodeString(59, stringTable[543], seed | 0x500)  , enabled+"");
	}

	public String getEnableApproachReport()
	{
		return properties.getProperty( decodeString(59, stringTable[543], seed | 0x500)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	public void setNetworkLocationInterval( String interval )
	{
		// Both network location keys share base and length and differ only in offset, 424 against
		// 466.
		properties.setProperty( decodeString(68, stringTable[1675], 424)  , interval+"");
	}

	public String getNetworkLocationInterval()
	{
		return properties.getProperty( decodeString(68, stringTable[1675], 424)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	
	public void setNetworkLocationDistance( String distance )
	{
		properties.setProperty( decodeString(68, stringTable[1675], 466)  , distance+"");
	}
	
	public String getNetworkLocationDistance()
	{
		return properties.getProperty( decodeString(68, stringTable[1675], 466)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	
	public void setIsAccUpdate( String accUpdate )
	{
		// The base is one above the table element that setHyperLocalServerAddr and
		// setHeavyRunningRate use unchanged, so the first key character differs from theirs by
		// one, modulo 256.
		properties.setProperty( decodeString(stringTable[1668] + 1, stringTable[537], 557)  , accUpdate+"");
	}

	public String getIsAccUpdate()
	{
		return properties.getProperty( decodeString(stringTable[1668] + 1, stringTable[537], 557)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	
	public void setIsbToothUpdate( String bToothUpdate )
	{
		properties.setProperty( decodeString(stringTable[1668] + 1, stringTable[47], 1029)  , bToothUpdate+"");
	}

	public String getIsbToothUpdate()
	{
		return properties.getProperty( decodeString(stringTable[1668] + 1, stringTable[47], 1029)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	} 
	
	
	public void setGpsOnUpdate( String gpsOnUpdate )
	{
		properties.setProperty( decodeString(-stringTable[663], stringTable[537], 1143)  , gpsOnUpdate+"");
	}
	
	public String  getGpsOnUpdate( )
	{
		return properties.getProperty( decodeString(-stringTable[663], stringTable[537], 1143)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	
	public void setTimeSinceInstallUpdate( String timeSinceInstallUpdate )
	{
		properties.setProperty( decodeString(seed & 0x1cf, stringTable[280], stringTable[280] | 0x428)  , timeSinceInstallUpdate+"");
	}
	
	public String  getTimeSinceInstallUpdate( )
	{
		return properties.getProperty( decodeString(seed & 0x1cf, stringTable[280], stringTable[280] | 0x428)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	
	
	public void setNetOnUpdate( String netOnUpdate )
	{
		properties.setProperty( decodeString(68, stringTable[537], stringTable[537] | 0x5d1)  , netOnUpdate+"");
	}
	
	public String  getNetOnUpdate( )
	{
		return properties.getProperty( decodeString(68, stringTable[537], stringTable[537] | 0x5d1)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	
	
	public void setParksUpdate( String parksUpdate )
	{
		// getParksUpdate must use base 70 and offset 84 exactly as here.
		properties.setProperty( decodeString(70, stringTable[537], 84)  , parksUpdate+"");
	}
	
	
	public String  getParksUpdate( )
	{
		return properties.getProperty( decodeString(70, stringTable[537], 84)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	

	public void setWorkMode( String val )
	{
		properties.setProperty( decodeString(77, stringTable[5], 1257)  , val+"");
	}

	
	public String  getWorkMode( )
	{
		return properties.getProperty( decodeString(77, stringTable[5], 1257)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	

	public void setTrafficInterval( String val )
	{
		properties.setProperty( decodeString(seed & 0x1cf, stringTable[296], 1665)  , val+"");
	}
	
	public String  getTrafficInterval( )
	{
		return properties.getProperty( decodeString(seed & 0x1cf, stringTable[296], 1665)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	
	public void setPowerConsamptionsAverage( String val )
	{
		// The three power consumption entries are stored and returned as text; nothing here checks
		// that the minimum is at most the maximum.
		properties.setProperty( decodeString(70, stringTable[376], 725)  , val+"");
	}
	
	public String  getPowerConsamptionsAverage( )
	{
		return properties.getProperty( decodeString(70, stringTable[376], 725)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	
	
	public void setPowerConsamptionsMin( String val )
	{
		properties.setProperty( decodeString(70, stringTable[543], 329)  , val+"");
	}
	
	public String  getPowerConsamptionsMin( )
	{
		return properties.getProperty( decodeString(70, stringTable[543], 329)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	
	
	public void setPowerConsamptionsMax( String val )
	{
		properties.setProperty( decodeString(70, stringTable[543], stringTable[543] | 0x5e0)  , val+"");
	}
	
	
	public String  getPowerConsamptionsMax( )
	{
		return properties.getProperty( decodeString(70, stringTable[543], stringTable[543] | 0x5e0)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	

	public void setTotalCpuTime( String val )
	{
		properties.setProperty( decodeString(seed & 0x1cf, stringTable[97], 1180)  , val+"");
	}
	
	public String  getTotalCpuTime( )
	{
		return properties.getProperty( decodeString(seed & 0x1cf, stringTable[97], 1180)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	
	public void setTotalDataSent( String val )
	{
		properties.setProperty( decodeString(seed & 0x1cf, stringTable[57], stringTable[57] | 0x201)  , val+"");
	}
	
	public String  getTotalDataSent( )
	{
		return properties.getProperty( decodeString(seed & 0x1cf, stringTable[57], stringTable[57] | 0x201)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	public void setTotalServerWake( String val )
	{
		properties.setProperty( decodeString(seed & 0x1cf, stringTable[296], 1509)  , val+"");
	}

	public String  getTotalServerWake( )
	{
		return properties.getProperty( decodeString(seed & 0x1cf, stringTable[296], 1509)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	
	public void setTotalNetLocationUpdates( String val )
	{
		properties.setProperty( decodeString(seed & 0x1cf, stringTable[1675], 871)  , val+"");
	}
	
	
	public String  getTotalNetLocationUpdates( )
	{
		return properties.getProperty( decodeString(seed & 0x1cf, stringTable[1675], 871)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	
	public void setTotalGpsTime( String val )
	{
		properties.setProperty( decodeString(seed & 0x1cf, stringTable[97], 1712)  , val+"");
	}
	
	
	public String  getTotalGpsTime( )
	{
		return properties.getProperty( decodeString(seed & 0x1cf, stringTable[97], 1712)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	
	public void setAccelerometerInterval( String val )
	{
		properties.setProperty( decodeString(-stringTable[1631], stringTable[1458], 780)  , val+"");
	}
	
	public String  getAccelerometerInterval( )
	{
		return properties.getProperty( decodeString(-stringTable[1631], stringTable[1458], 780)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	
	public void setWakingRate( String wakingRate )
	{
		// getWakingRate further down reads this key; the location history pair sits between the
		// two.
		properties.setProperty( decodeString(77, stringTable[83], stringTable[83] | 0x346)  , wakingRate+"");
	}

	public String getLocationHistoryEnabled( )
	{
		// The offset ORs a small mask into stringTable[280], which is also the length element for
		// this key.
		return properties.getProperty( decodeString(seed & 0x1c7, stringTable[280], stringTable[280] | 0x2a)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}
	
	public void setLocationHistoryEnabled( String locationHistoryEnabled )
	{
		properties.setProperty( decodeString(seed & 0x1c7, stringTable[280], stringTable[280] | 0x2a)  , locationHistoryEnabled+"");
	}
	


	
	public String getWakingRate( )
	{
		return properties.getProperty( decodeString(77, stringTable[83], stringTable[83] | 0x346)   , decodeString(stringTable[484], stringTable[4], stringTable[145]));
	}

	public void setDrivePosition( String pos )
	{
		// Stored raw, so null throws NullPointerException, unlike the +"" setters above.
		properties.setProperty( decodeString(seed & 0xbf, stringTable[57], 1474)  , pos);
	}


	public String getDrivePosition( )
	{
		return properties.getProperty( decodeString(seed & 0xbf, stringTable[57], 1474));
	}

	
	

	public void setParkingServerAddr( String str )
	{
		properties.setProperty( decodeString(70, stringTable[12], stringTable[12] | 0x268)  , str);
	}

	public String getParkingServerAddr( )
	{
		return properties.getProperty( decodeString(70, stringTable[12], stringTable[12] | 0x268));
	}
	

	public void setTestServerAddr( String str )
	{
		properties.setProperty( decodeString(seed & 0x1cf, stringTable[47], 234)  , str);
	}

	public String getTestServerAddr( )
	{
		return properties.getProperty( decodeString(seed & 0x1cf, stringTable[47], 234));
	}
	
	
	public void setKeepAliveServerAddr( String str )
	{
		properties.setProperty( decodeString(65, stringTable[152], stringTable[152] | 0x2a1)  , str);
	}

	public String getKeepAliveServerAddr( )
	{
		return properties.getProperty( decodeString(65, stringTable[152], stringTable[152] | 0x2a1));
	}
	
	
	public void setParkingLotsServerAddr( String str )
	{
		properties.setProperty( decodeString(70, stringTable[1458], 366)  , str);
	}

	public String getParkingLotsServerAddr( )
	{
		return properties.getProperty( decodeString(70, stringTable[1458], 366));
	}

	public void setHyperLocalServerAddr( String str )
	{
		properties.setProperty( decodeString(stringTable[1668], stringTable[543], 267)  , str);
	}
	

	public String getHyperLocalServerAddr( )
	{
		return properties.getProperty( decodeString(stringTable[1668], stringTable[543], 267));
	}
	

	public void setTrafficServerAddr( String str )
	{
		// The offset here is a negated table element rather than a literal or ORed value.
		properties.setProperty( decodeString(seed & 0x1cf, stringTable[12], -stringTable[179])  , str);
	}
	

	public String getTrafficServerAddr( )
	{
		return properties.getProperty( decodeString(seed & 0x1cf, stringTable[12], -stringTable[179]));
	}
	
	public void setDisableOutOfCountry( String str )
	{
		properties.setProperty( decodeString(seed & 0xbf, stringTable[152], 290)  , str);
	}
	

	public String getDisableOutOfCountry( )
	{
		return properties.getProperty( decodeString(seed & 0xbf, stringTable[152], 290));
	}
	
	public void setHeavyRunningRate( String val )
	{
		// Stores raw, so callers must pass non-null text.
		properties.setProperty( decodeString(stringTable[1668], stringTable[133], 1723)  , val);
	}
	

	public String getHeavyRunningRate( )
	{
		return properties.getProperty( decodeString(stringTable[1668], stringTable[133], 1723));
	}
	

	public String getCpuStatusString(  )
	{
		// Has no default, so it returns null until setCpuStatusString runs or a load supplies the
		// key.
		return properties.getProperty( decodeString(-stringTable[746], stringTable[296], 1301) );
	}

	public void setCpuStatusString( String str  )
	{
		properties.setProperty( decodeString(-stringTable[746], stringTable[296], 1301) , str);
	}

	public void setApproachStatusString( String str  )
	{
		properties.setProperty( decodeString(-stringTable[1631], stringTable[543], 1693) , str);
	}

	public String getApproachStatusString(  )
	{
		return properties.getProperty( decodeString(-stringTable[1631], stringTable[543], 1693) );
	}
	
	public void setUndergroundStatusString( String str  )
	{
		properties.setProperty( decodeString(75, stringTable[1675], 800) , str);
	}
	
	public String getUndergroundStatusString(  )
	{
		return properties.getProperty( decodeString(75, stringTable[1675], 800) );
	}
	

	public void setHALFStatusString( String str  )
	{
		// The offset seed + 2 is 124 with seed at 122.
		properties.setProperty( decodeString(stringTable[1668], stringTable[133], seed + 2) , str);
	}
	
	public String getHALFStatusString( )
	{
		return properties.getProperty( decodeString(stringTable[1668], stringTable[133], seed + 2) );
	}

	
	public void setBarometerStatusString( String str  )
	{
		properties.setProperty( decodeString(seed & 0xbc, stringTable[1458], 1356) , str);
	}
	
	public String getBarometerStatusString( )
	{
		return properties.getProperty( decodeString(seed & 0xbc, stringTable[1458], 1356) );
	}
	

	
	public void setOtherStatusString( String str  )
	{
		properties.setProperty( decodeString(101, stringTable[12], 709) , str);
	}
	
	public String getOtherStatusString( )
	{
		return properties.getProperty( decodeString(101, stringTable[12], 709) );
	}

	
	public void reset()
	{
		// Drops every entry, including all play* flags. Getters with defaults then return those
		// defaults, and parsing getters return their parsed defaults.
		properties.clear();
	}
	
	public String saveToString()
	{	
		StringBuffer ret = new StringBuffer();        
		// propertyNames follows the Hashtable's internal order, not insertion order, so the order
		// of pairs in the output can differ between calls and readers must not depend on it.
		Enumeration<?> enumPropertie = properties.propertyNames();
		while(enumPropertie.hasMoreElements())
		{
			// The cast holds because every key is put in through setProperty as a String.
			String key = (String)enumPropertie.nextElement();
			ret.append(key);
			// This separator goes between key and value. loadFromString splits each pair at the
			// first '=' character, so the output loads back only if this separator is that
			// character, and keys must not contain '='.
			ret.append(decodeString(stringTable[0], stringTable[4], stringTable[4] | 0x3f));
			ret.append(properties.getProperty(key));
			// A terminator follows every pair, including the last. loadFromString tokenizes on the
			// identical decodeString call, so each pair becomes one token, and any value
			// containing one of the terminator's characters gets cut at that point.
			ret.append(decodeString(stringTable[4], stringTable[4], stringTable[543]));
		}
		return ret.toString();
	}
	
	/**
	 * Replaces the whole map with the entries in data. Each token is split at its first '=': the
	 * text before it is the key and the text after it is the value, which may itself contain '='.
	 * A token with no '=' (the rest of a value cut at a terminator character) is skipped.
	 */
	public void loadFromString(String data)
	{
		// The map is cleared before parsing, so an empty or pair-less data string leaves the map
		// empty, wiping every earlier entry and flag.
		properties.clear();
		
		// StringTokenizer treats each character of the delimiter string as its own delimiter and
		// skips empty tokens, so consecutive terminators never yield an empty pair.
		StringTokenizer tokenizer = new StringTokenizer(data, decodeString(stringTable[4], stringTable[4], stringTable[543]));
		
		while(tokenizer.hasMoreTokens())
		{
			String pair = tokenizer.nextToken();
			int equalsIndex = pair.indexOf('=');
			if (equalsIndex < 0)
				continue;
			String key = pair.substring(0, equalsIndex);
			// For a token "abc=" the key is "abc" and the value is "". For a play* flag key that
			// empty value still counts as present, so its is* method returns true.
			String value = pair.substring(equalsIndex + 1, pair.length());
			
			// When a key appears more than once in data, each setProperty overwrites the previous
			// one, so the last occurrence wins.
			properties.setProperty(key, value);
		}	
	}

	public String getSendStationaryEnabled() {
		// No default: returns null while unset, like the other getters in this group.
		return properties.getProperty( decodeString(73, stringTable[1458], 907) );
	}
	public void setSendStationaryEnabled(String sendStationaryEnabled) {
		properties.setProperty( decodeString(73, stringTable[1458], 907), sendStationaryEnabled );
	}

	public String getLocationFilter() {
		// Shares its base and length with setListenerStatus and differs only in offset, 1587
		// against 1607.
		return properties.getProperty( decodeString(seed & 0x1c7, stringTable[47], 1587) );
	}
	public void setLocationFilter(String locationFilter) {
		properties.setProperty( decodeString(seed & 0x1c7, stringTable[47], 1587), locationFilter );
	}
	
	public String getSendMaybeParkedEnabled() {
		return properties.getProperty( decodeString(73, stringTable[280], 1315) );
	}
	public void setSendMaybeParkedEnabled(String sendMaybeParkedEnabled) {
		properties.setProperty( decodeString(73, stringTable[280], 1315), sendMaybeParkedEnabled );
	}

	public String getParkingGenericString() {
		return properties.getProperty( decodeString(70, stringTable[543], 600) );
	}
	public void setParkingGenericString(String parkingGenericString) {
		properties.setProperty( decodeString(70, stringTable[543], 600), parkingGenericString );
	}
	

	public String getWifiStationaryServerAddr() {
		// Base 77 and length element stringTable[376] are also used by no other key in this class;
		// only this pair reads offset 145 with them.
		return properties.getProperty( decodeString(77, stringTable[376], 145) );
	}
	
	public void setWifiStationaryServerAddr(String wifiStationaryServerAddr) {
		properties.setProperty( decodeString(77, stringTable[376], 145), wifiStationaryServerAddr );
	}
	
	public String getLocationHistoryServerAddr() {
		return properties.getProperty( decodeString(seed & 0x1c7, stringTable[189], 1233) );
	}
	
	public void setLocationHistoryServerAddr(String locationHistoryServerAddr) {
		properties.setProperty( decodeString(seed & 0x1c7, stringTable[189], 1233), locationHistoryServerAddr );
	}
	
	public String getCalendarLocationServerAddr() {
		// The offset ORs a mask into stringTable[223], the same element used for the key's length.
		return properties.getProperty( decodeString(-stringTable[746], stringTable[223], stringTable[223] | 0x4e0) );
	}

	public void setCalendarLocationServerAddr(String calendarLocationServerAddr) {
		properties.setProperty( decodeString(-stringTable[746], stringTable[223], stringTable[223] | 0x4e0), calendarLocationServerAddr );
	}
	
	
	public void setWifiStationaryString(String val) {
		// Stored raw, so null throws NullPointerException; getWifiStationaryString returns null
		// while unset.
		properties.setProperty( decodeString(77, stringTable[47], 950), val );
	}
	
	public String getWifiStationaryString() {
		return properties.getProperty( decodeString(77, stringTable[47], 950) );
	}
	
	/**
	 * Holds the signed byte deltas that decodeString consumes. Every key, separator and
	 * terminator, and most defaults, come from this array, as do many numeric arguments read from
	 * it directly. Changing or reordering any element therefore changes keys, and strings saved
	 * earlier would then load under keys no getter reads.
	 */
	private static final byte[] stringTable = {51, 113, -128, 87, 0, 7, -28, 34, -32, -10, 3, 6, 16, -21, -21, 3, -2, -9, 3, 16, -33, -3, -9, -13, -7, -4, -22, -13, -9, 0, -7, 27, -33, 7, -4, -3, -23, -15, -3, -7, -6, 29, -18, -16, -7, 0, 3, 13, -25, -8, 4, -34, 13, -9, -4, -7, 2, 12, -22, -17, -8, 13, -17, 45, -39, -4, -18, -39, 8, -2, -23, 7, -10, -3, 34, -37, -14, -5, 1, -7, -11, 48, -45, 9, -5, -14, 3, -3, -21, -21, 3, -12, 26, -31, 8, -1, -23, 11, -38, -11, -4, 31, -41, 4, -13, 0, 7, -28, 40, -38, 9, -11, -7, -1, -15, -9, 50, -48, -2, -4, 8, -17, 6, 13, -32, -10, 3, 6, 3, -15, 2, -17, -37, 15, -23, -5, -2, 28, -37, -2, 5, -9, 3, -39, -19, 32, -25, -8, 4, -22, -1, -7, 18, -37, 15, -23, 7, -10, -3, 9, -21, -11, 34, -22, -17, -8, 13, -17, 45, -39, -4, -18, -50, 5, -17, 9, -9, 3, 32, -47, -10, -37, 7, -7, -4, 17, -14, -14, 2, 24, -41, -10, 11, -17, -8, 17, -15, -14, -15, -3, -2, -9, 3, -51, -4, -6, -1, 8, -9, -5, -9, 3, -37, 15, -23, 11, 0, 7, -28, 34, -37, 1, -5, 25, -32, -10, 3, 6, -34, -21, 42, -41, -14, -5, 15, -17, 7, -6, -21, -18, -5, 29, -22, -17, -8, 13, -17, 45, -39, -4, -18, -23, -18, -5, 15, -21, -6, 45, -48, -10, 3, -10, 11, -17, 27, -22, -2, -16, -3, 6, -19, -53, 5, 7, -17, 34, -39, 8, -2, -15, 21, -22, -17, -8, 13, -17, 45, -39, -4, -18, -38, -11, -4, 46, -41, -14, 14, -5, -14, 3, 18, -42, -3, 33, -27, 31, -48, -10, 3, -10, -2, -11, 0, 7, -28, 35, -19, -7, -1, -21, 27, -32, -10, 3, 6, 0, 7, -28, 34, -32, -10, 3, 6, -35, -12, 14, -17, 43, -48, -3, -9, 14, -16, -7, -8, 7, -10, -3, -9, 34, -32, -9, -25, -8, 4, 13, -21, -23, 0, -20, -19, 31, -35, 39, -41, -1, -2, -12, 2, -3, -21, -21, 3, -2, -9, 3, 23, -39, -9, -3, 28, -22, -17, -8, 13, -17, 45, -39, -4, -18, -38, 9, -3, -9, 2, -21, 11, -3, 28, -37, -18, -5, 7, -9, 9, -23, 7, -10, -3, 30, -25, -23, 0, 7, -28, 34, -37, 1, -5, 40, -37, -4, -15, 25, -29, 3, -4, -15, -27, -19, -7, 4, -7, 3, 27, -39, 8, -2, -23, 7, -10, -3, 33, -41, -10, 11, -17, -8, 17, -15, 0, 7, -28, 35, -23, -18, -5, 15, -21, -6, 43, -49, -4, -1, -7, 27, -32, -10, 3, 6, -27, -19, -7, 4, -7, 3, 27, -39, 8, -2, -23, 7, -10, -3, 38, -41, -14, -5, 15, -17, 7, -6, -21, -21, 3, -2, -9, 3, 15, -25, -8, 4, -23, -15, -3, -7, -6, 35, -32, -9, 33, -41, -10, 11, -17, -8, 17, -15, -35, -23, -4, 11, -17, -11, 41, -29, -21, 13, -11, -31, -9, 15, -15, 36, -33, -23, 15, 10, -22, -13, -10, -24, -28, 19, -7, 17, -21, -21, 3, 16, -14, -14, 2, 24, -41, -10, 11, -17, -8, 17, -15, -46, 46, -38, -4, 10, -31, 8, -1, -23, 11, -14, -15, -3, -2, -9, 3, 32, -47, -10, -13, -7, -4, -22, -13, -9, 0, -7, 34, -25, -23, -23, -15, -3, -7, -6, 39, -41, -10, 11, -17, -8, 17, -15, -21, -21, 3, -2, -9, 3, 28, -34, -13, 5, -17, 5, 2, 12, -37, -2, 5, -9, 3, 0, 7, -28, 34, -37, 15, -21, -6, 29, -32, -10, 3, 6, -21, -21, 3, -2, -9, 3, 16, -22, -17, -8, 13, -17, 45, -39, -4, -18, -39, 5, 0, -13, -10, 15, -23, 7, -10, -3, 41, -61, 13, -8, -12, -3, 8, -38, -11, 9, -9, 3, 12, -14, -14, 2, 24, -41, -10, 11, -17, -8, 17, -15, -47, 1, -12, 24, -37, 15, -23, -5, -2, -30, -4, -15, 43, -47, -1, -17, 13, 14, -22, -17, -8, 13, -17, 45, -39, -4, -18, -9, 8, -1, -17, 27, -37, 15, -23, -5, -2, 28, -37, -2, 5, -9, 3, -35, -12, 14, -17, 43, -48, -3, -9, 14, -16, -7, -8, 7, -10, -3, -9, 46, -57, 13, -17, 13, -10, -2, 0, 7, -28, 30, -14, -15, -3, -2, -9, 3, 16, -32, -10, 3, 6, 0, 7, -28, 34, -37, 15, -21, -6, 44, -37, -4, -15, 25, -29, 3, -4, -15, -38, -4, -6, -11, 3, -17, -1, -2, 4, -19, 11, -17, 37, -41, -10, 11, -17, -8, 17, -15, -29, 6, -5, -17, 7, -15, -1, -10, 3, 6, 13, -37, 15, -23, -5, -2, 28, -37, -2, 5, -9, 3, -23, -15, -3, -7, -6, 32, -25, -17, 5, -10, 7, 0, 7, -28, 41, -39, 8, -12, 2, -3, 13, -32, -10, 3, 6, -14, -14, -2, -9, 3, 17, -19, -23, 11, 0, 7, -28, 49, -50, 5, -17, 9, -9, 3, 16, -32, -10, 3, 6, -31, -9, 15, -15, 26, -27, -19, 36, -39, 8, -2, -23, 7, -10, -3, 21, -31, 8, -1, -23, 11, -18, -21, -21, 3, -2, -9, 3, 34, -38, -4, -22, -1, 13, -6, -26, -22, -13, 6, 13, -37, 15, -23, 7, -10, -3, 9, -21, -11, 48, -45, 9, -5, -14, 3, -3, -9, 3, -21, 7, -2, -50, 5, -17, 9, -9, 3, 12, -14, -14, 2, 24, -41, -10, 11, -17, -8, 17, -15, -22, -1, -7, 18, -37, 15, -23, 7, -10, -3, 9, -21, -11, -51, -4, -6, -1, 10, -6, -9, 27, -41, -10, 11, -17, -8, 17, -15, 0, 7, -28, 40, -38, -11, 13, -12, 4, -13, -10, 29, -32, -10, 3, 6, -51, -4, -6, -1, 10, -6, -9, 32, -41, -14, -5, 15, -17, 7, -6, -21, -21, 3, -2, -9, 3, 16, -33, -3, -9, 36, -39, -3, 3, -19, -17, -5, 6, -10, -3, -46, 13, 10, -31, -4, -9, 8, 15, -31, 8, -1, -23, 11, 0, 7, -28, 35, -19, -7, -1, -21, 43, -48, -3, -10, 29, -32, -10, 3, 6, -51, -4, -6, -1, 10, -6, -9, 31, -45, 6, 24, -43, -10, -1, -38, -4, 12, 14, -48, -7, 0, 3, 15, -19, -23, 11, -25, -8, 4, 14, -26, -9, 7, -6, 24, -41, -9, -5, 15, -15, -4, 19, -31, 8, -1, -23, 11, 0, 7, -28, 46, -45, -7, 42, -49, -4, -1, -7, 27, -32, -10, 3, 6, -51, -4, -6, -1, 10, -6, -9, 31, -45, 9, -5, -14, 3, 29, -41, -14, -5, 15, -17, 7, -6, -45, -7, 32, -35, 21, -31, 8, -1, -23, 11, -13, -7, -4, -22, -13, -9, 0, -7, 34, -39, -3, 3, -21, -21, 3, 16, -14, -14, 2, 24, -41, -10, 11, -17, -8, 17, -15, -31, -9, 15, -15, 37, -49, -9, 29, -25, -8, 4, 0, 7, -28, 40, -38, -11, 13, -12, 4, -13, -10, 33, -39, 5, 18, -32, -10, 3, 6, -38, 9, -3, -9, 2, -21, 11, -3, 28, -37, -18, -5, 7, -9, 9, -23, 7, -10, -3, 30, -39, -3, 3, -39, 8, -2, -23, 7, -10, -3, 34, -37, -14, -5, 1, -7, -11, 34, -22, -17, -8, 13, -17, 45, -39, -4, -18, -28, -7, 3, 26, -38, 7, -5, -37, -1, -23, 10, 15, -21, -23, 0, -8, -34, -15, 3, -13, 6, -1, -21, 34, -39, 8, -2, -23, 7, -10, -3, 23, -22, -17, -8, 13, -17, 45, -39, -4, -18, -2, -7, 12, -49, -9, 30, -37, 15, -23, -5, -2, 28, -37, -2, 5, -9, 3, -22, -13, 6, 19, -24, -28, 19, -7, 17, -21, -21, 3, 2, -3, 27, -45, 9, -5, -14, 3, -3, -41, 3, -21, 7, -2, -17, 28, -23, -15, -3, -7, -6, 39, -41, -10, 11, -17, -8, 17, -15, -35, -21, -1, -2, 4, -19, 11, -17, 27, -37, 15, -23, -5, -2, 28, -37, -2, 5, -9, 3, -35, -23, -4, 11, -17, -11, 34, -37, 15, -23, -51, -4, -6, -1, 10, -6, -9, 17, -37, 15, -21, -6, 40, -43, -10, -1, -45, 9, -5, -14, 3, 32, -51, -4, -6, -1, 10, -6, -9, 18, -23, -15, -3, -7, -6, -50, 5, -17, 9, -9, 3, -38, -4, -22, -1, 13, -6, -26, 31, -23, 0, -22, 48, -48, -1, -7, -7, -25, -22, -5, 36, -39, 8, -2, -23, 7, -10, -3, 20, -23, 0, -22, -38, -4, -22, -1, 13, -6, -26, 31, -23, 0, -22, -38, -11, -4, 31, -31, -50, 5, -17, 13, 17, -35, -8, 6, -15, 7, -10, -3, -21, -21, 3, -2, -9, 3, 16, -33, -3, -9, 36, -25, -23, -27, -19, 33, -35, 21, -31, 8, -1, -23, 11, -31, -9, 15, -15, 21, -22, -17, -8, 13, -17, 23, -14, -14, 2, -35, -12, 14, -17, 43, -48, -3, -9, 14, -16, -7, -8, 7, -10, -3, -9, 34, -24, -27, -23, -18, -5, 15, -21, -6, 45, -48, -10, 3, -10, 11, -17, -37, 15, -23, 11, 30, -48, -1, -7, -7, -39, 5, 0, -13, -10, 15, -23, 7, -10, -3, 26, -29, -15, 13, -9, -47, 1, -12, 24, -37, 15, -23, 11, -39, 8, -2, -23, 7, -10, -3, 36, -39, -7, -12, 11, -17, -21, -21, 3, 35, -41, -14, -5, -33, -14, -5, 11, -13, 5, -17, 27, -37, 15, -23, -5, -2, 0, 7, -28, 50, -34, -21, 41, -55, 11, -15, 29, -32, -10, 3, 6, -37, 15, -15, -4, -13, -7, -5, -25, -8, 4, 0, 7, -28, 34, -32, -10, 3, 6, 16, -21, -21, 3, -2, -9, 3, 16, -33, -3, -9, 62, -34, 13, -9, -4, -7, 2, 22, -41, -10, 11, -17, -8, 17, -15, -39, 5, 0, -13, -10, 15, -23, 7, -10, -3, 24, -33, -1, -4, -51, -4, -6, -1, 10, -6, -9, 17, -37, 15, -23, -5, -2, 28, -37, -2, 5, -9, 3, -31, -9, 15, -15, 33, -45, -7, 27, -25, -8, 4, -33, 0, -25, -7, 35, -39, 3, -4, 1, -9, 3, 17, -19, -23, 11};

	/**
	 * Static and not final, and read by many key expressions through masks, shifts and additions.
	 * Nothing in this class assigns it after initialization, and any change would move every key
	 * built from it.
	 */
	private static int seed = (122);

	// builds a string from a start value and a run of deltas taken from stringTable
	private static String decodeString(int base, int length, int offset)
	{
		// The first character is base + 10. Each later character is the previous value minus a
		// table delta minus 4. For example, with base 87, length 2, and deltas -3 and 1 read in
		// turn, the values are 97, 97 + 3 - 4 = 96, and 96 - 1 - 4 = 91.
		int value = base + 10;
		// The result has length + 1 characters, so length must be at least 0. At -1, count is 0
		// and the first write to result throws; below that, the array allocation throws
		// NegativeArraySizeException.
		int count = length + 1;
		byte[] table = stringTable;
		// The first table index read is offset + 4. A call reads length deltas, at indexes offset
		// + 4 through offset + 3 + length, and all of them must lie inside the table or the read
		// throws ArrayIndexOutOfBoundsException.
		int start = offset + 4;
		byte[] result = new byte[count];
		int position;
		int index;
		if (table == null)
		{
			position = start;
			position++;
			value = -value + start - 4;
			index = 0;
		}
		else
		{
			position = start;
			index = 0;
		}
		while (true)
		{
			int next = index + 1;
			// The cast keeps only the low 8 bits, so value can drift beyond the byte range as an
			// int while each stored character wraps modulo 256.
			result[index] = (byte) value;
			// The end test comes after the write, so exactly count bytes are filled and the last
			// delta read sits at position start + length - 1.
			if (next == count)
				return new String(result, 0).intern();
			byte delta = table[position];
			position++;
			// Subtracting both the delta and 4 means a delta of -4 repeats the previous character
			// and a delta of -3 raises it by one.
			value = -delta + value - 4;
			index = next;
		}
	}

}
