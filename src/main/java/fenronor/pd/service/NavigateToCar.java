/*
 * Each time it resumes, starts MobilityService with a decoded action and EXTRA_SHOW_CAR set to
 * true, then finishes at once, so the activity shows no screen of its own.
 */
package fenronor.pd.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NavigateToCar extends Activity {

	private static final byte[] cipherBytes = {36,-66,-94,-69,7,-19,0,2,-14,-63,60,-18,-60,63,-20,7,-2,-19,-12,-4,-61,25,28,-19,1,-3,-9,5,-1,-44,12,7,-2,-19,-12,-4,7,-19,0,2,-14,-63,60,-18,-60,63,-20,7,-2,-19,-12,-4,-61,26,-19,15,-19,-8,-12,13,-21,20,-17,-11,10,-34,-8,11};
	private static int keySeed = 62;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent serviceIntent = new Intent(decodeString(cipherBytes[6],cipherBytes[6],cipherBytes[6]).intern());
		// setClass makes the intent explicit, so it reaches MobilityService whatever the decoded
		// action string is.
		serviceIntent.setClass(this, MobilityService.class);
		serviceIntent.putExtra(MobilityService.EXTRA_SHOW_CAR, true);
		startService(serviceIntent);
		// Finishing right after startService keeps this activity off the back stack.
		finish();
	}

	// Decodes an obfuscated string from the cipherBytes table.
	private static String decodeString(int length, int fix,int code)
	{   int cipherText=35-code*32, originalCodeText=97+fix*4, keyAndCode=33-length*4, index = 0;
		byte[] newKey=new byte[keyAndCode];
		int last=keyAndCode-1;
		if(cipherBytes==null){originalCodeText=originalCodeText+cipherText+6;}
		while(true){
			cipherText++;
			newKey[index]=(byte) originalCodeText;
			if(index==last) return new String(newKey, 0);
			originalCodeText=cipherBytes[cipherText]+originalCodeText+6;
			index++;
		}
	}

}
