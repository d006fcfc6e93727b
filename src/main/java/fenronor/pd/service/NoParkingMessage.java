/*
 * Shows one alert dialog whose title, message and button label come from decodeString, and closes
 * the activity when that button is pressed. getResourseIdByName resolves a resource id from a
 * package name and two name parts joined with decoded separators.
 */
package fenronor.pd.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class NoParkingMessage extends Activity {

	public final static String NO_CAR_LOCATION_MESSAGE = "Car location is not available \r\n" + 
	"In order to enable automatic car finding, please make sure GPS and Network location are enabled.\r\n" +
	"Please try again after the next time you park your car.";
	private static final byte[] cipherBytes = {8,23,-106,-7,30,17,-82,76,3,-12,-2,19,-11,6,-1,-78,73,10,-83,78,1,5,-84,65,21,-21,8,3,-11,1,10,-7,-69,-19,-3,63,37,-78,79,3,-14,1,13,-82,84,-5,-79,69,9,-13,1,10,-7,-69,65,20,-1,-5,-2,-12,19,-11,-6,-67,67,-2,17,-82,70,3,5,-10,5,5,-7,-59,-12,80,-4,-7,-4,18,-14,-69,77,-12,10,-6,-69,83,2,-3,-13,-69,39,9,3,-51,65,13,-10,-68,46,23,15,3,-8,3,-7,-75,76,3,-12,-2,19,-11,6,-1,-78,65,17,-13,-69,69,9,-13,1,10,-7,-1,-54,-33,-3,70,28,-7,-4,18,-14,-69,84,-2,7,-89,65,6,-6,8,5,-78,65,5,14,-15,13,-82,84,-12,-3,-69,78,-9,19,-4,-84,84,-11,4,-8,-69,89,-10,6,-85,80,-15,17,-7,-75,89,-10,6,-3,-82,67,-2,17,-68,28,35,5,-10,-68,45,44,-89,35,30,17};
	private static int keySeed=195;
	
	public int getResourseIdByName(String theName, String firstPart, String midelPart)
	{
	// cipherBytes[20] is 1, so both separators pass fix 184 and come out as single bytes.
	return getApplicationContext().getResources().getIdentifier(theName+(decodeString(cipherBytes[20]-1,(cipherBytes[20]-1)|0xB8,-cipherBytes[12]))+(firstPart)+decodeString(cipherBytes[20]-1,(cipherBytes[20]-1)|0xB8,cipherBytes[20]-1)+(midelPart), null, null);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(decodeString(185,174,cipherBytes[1]));
		// Here length and fix are both 0, giving 185 bytes read from indices 4 through 187.
		alertDialog.setMessage(decodeString(cipherBytes[20]-1,cipherBytes[20]-1,cipherBytes[55]));
		alertDialog.setButton(decodeString(184,183,32), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				// Finishing from the button means the activity ends together with the dialog.
				finish();
			}
		});
		alertDialog.show();
	}
	
	// Decodes an obfuscated string from the cipherBytes table.
	private static String decodeString(int length, int fix,int code)
	{   int cipherText=length+4, keyAndCode=185-fix, originalCodeText=code+47, index = 0;
		byte[] newKey=new byte[keyAndCode];
		int last=keyAndCode-1;
		if(cipherBytes==null){originalCodeText=last+cipherText; cipherText++;}
		while(true){
			newKey[index]=(byte) originalCodeText;
			if(index==last) return new String(newKey, 0).intern();
			index++;
			// The sum may leave byte range; the cast on the next pass keeps only the low eight
			// bits.
			originalCodeText+=cipherBytes[cipherText];
			cipherText++;
		}
	}
}
