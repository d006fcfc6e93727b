/*
 * Turns a stream of accelerometer samples into walking, driving, slight-movement, jump and
 * axis-change signals. estimate() takes each sample and removes 9.8 from its magnitude. It follows
 * that value against a slow running average to find alternating peaks and troughs, and scores each
 * swing into three ring buffers whose running sums set the walking and driving states. It also
 * keeps the last 16 values per axis to count axis changes and to follow a steady tilt for
 * getDrivePosition(). Several states are countdowns that estimate() raises and the dec methods
 * lower, and init() must run first because it allocates every buffer.
 */
package fenronor.pd.service;

import android.media.AudioManager;
import android.media.ToneGenerator;

import java.util.Arrays;

public class MobilityEstimation
	{
	/**
	 * Ring lengths are these counts times windowFactor (5): walk 75, drive 100 and slight 100
	 * samples.
	 */
	private static final int walking_length = 15;
	private static final int WINDOWS = 20;
	private static final int DRIVE_THRESHOLD = 30;
	private static final int SLIGHT_WINDOWS = 20;
	private static final double FTOL = 0.4;
	private static final double GTOL = 0.2;
	/**
	 * A peak-to-trough swing above DELTA_TOL (3) scores as a step. One above FTOL (0.4) but not
	 * above 3 scores as a drive hit, and any swing above GTOL (0.2) also scores as a slight hit.
	 */
	private static final double DELTA_TOL = 3;
	private static final double DELTA_HIGH_TOL = 4;
	private static final double walkThresh = 3.0;
	private static final double JUMP_THRESHOLD = 1.5;
	private static final double MID_TOL = 0.75;
	private static final double DELTA_THRESHOLD = 6.0;
	private static final double DRIVE_TOL = 0.4;
	private static final int MOVEMENT_COUNT = 5;
	private static final double MIN_STEP = 1.0;
	private static final int WINDOW_FACTOR = 5;
	private static final int JUMP_COUNT = 10;
	private static final int DRIVE_POSITION_LIMIT = 10;
	private static final int COUNT_THRESHOLD = 15;
	/**
	 * Static, so every instance shares it with motionDetected, timesWalkingDescending and
	 * toneGenerator; init() on any instance clears this one and motionDetected.
	 */
	private static int axisChangeDiffSum;
	private static boolean motionDetected;
	private static final int TONE_DURATION = 200;
	private static final int AXIS_VECTOR_SIZE = 16;
	private static final int WALKING_ON = 1;
	/**
	 * Each axis keeps 16 samples; calcAxisDiff() compares every one of the newest 8 with the one 8
	 * places older.
	 */
	private static final int EIGHT_LAG = 8;
	private static final int AXIS_DIFF_TOL = 2;

	private static final byte[] encodedTable = {18, 60, -37, 86, -10, 35, -34, 3, -7, 13, 5, -1, -13, 32, -35, 7, 0, 5, -5, 7,
			71, -83, 14, -15, 84, -84, 5, 79, -84, 2, -3, 16, -10, -11, 1, 2, -5, 7, 71, -67, -12, -6, 7, -6, 15, -13,
			82, -65, -1, -13, -7, 17, 69, -17, 1, 16, -70, -9, -3, 82, -77, -2, -3, 13, 69, -84, 12, 7, -13, 78, -18, 2,
			16, -83, 14, 2, -12, 1, 10, -15, -10, -11, 1, 2, -5, 7, 71, -68, -1, -15, 15, 2, -17, 15, 1, -33, -14, -1,
			11, -5, 13, -19, 11, -6, 1, 42, -37, -10, -1, 19, -13, 11, -2};

	private static int seed = 207;
	private static int timesWalkingDescending = 0;
	/**
	 * Equal to DRIVE_POSITION_LIMIT, so getDrivePosition() holds only while the counter sits at
	 * its clamp.
	 */
	private static int WALKING_DESCENDING_TH = 10;
	// One generator for every walking tone; each new one would hold native audio resources.
	private static ToneGenerator toneGenerator;

	private int jumpMovement;
	private int Driving;
	private int walkIndex;
	private int driveIndex;
	private int slightIndex;
	private double sumWalk;
	private int sumDrive;
	private int sumSlight;
	private int detectedWalkWindows;
	private double lastMagnitude;
	private double[] walkVal;
	private int[] driveVal;
	private int windowFactor;
	private double auto;
	/**
	 * 1 while climbing toward a peak, -1 while falling toward a trough; upPeak and downVal hold
	 * the extremes of the current swing.
	 */
	private int peak;
	private int[] slightVal;
	private double upPeak;
	private double[] xVector;
	private double downVal;
	private double[] yVector;
	private double[] zVector;
	private int walkingState;
	private int oldWalkingState;
	private int movement;
	// -1 until the HALF state has been checked
	private int startState = -1;
	private long timeSinceLongWalk = 0;
	private boolean tooMuchMovementWhenWalking = false;
	private long mLastTimeAxisChangeDetected = 0;

	/**
	 * Must run before estimate(), which indexes the arrays made here; jumpMovement, startState and
	 * timeSinceLongWalk are left as they are.
	 */
	public void init()
		{
		windowFactor=WINDOW_FACTOR;
		auto=0;
		movement=0;
		Driving=0;
		peak=1;
		upPeak=0;
		downVal=0;
		walkingState=0;
		walkIndex=0;
		driveIndex=0;
		slightIndex=0;
		sumWalk=0;
		oldWalkingState=0;
		sumDrive=0;
		sumSlight=0;
		lastMagnitude=0;
		detectedWalkWindows=0;
		walkVal = new double[windowFactor*walking_length];
		driveVal = new int[windowFactor*WINDOWS];
		slightVal = new int[windowFactor*SLIGHT_WINDOWS];
		Arrays.fill(walkVal, 0);
		Arrays.fill(driveVal, 0);
		Arrays.fill(slightVal, 0);
		xVector = new double[2*EIGHT_LAG];
		yVector = new double[2*EIGHT_LAG];
		zVector = new double[2*EIGHT_LAG];
		Arrays.fill(xVector,0);
		Arrays.fill(yVector,0);
		Arrays.fill(zVector,0);
		axisChangeDiffSum = 0;
		motionDetected = false;
		}


	/**
	 * Takes one sample per call, and every ring index advances once per call, so the windows count
	 * samples, not time.
	 */
	public void estimate(float x, float y, float z)
		{
		double ax = x;
		double ay = y;
		double az = z;
		// With windowFactor 5, weight is 1/25 = 0.04, so auto moves 4% of the way toward each new
		// magnitude.
		double weight=1.0/(windowFactor*5);

		double keepWeight=1-weight;
		// Magnitude of the acceleration without gravity
		double magnitude=Math.sqrt(ax*ax+ay*ay+az*az)-9.8;

		// Checked on the first call only; afterwards startState changes only when the long-walk
		// rule below fires.
		if (startState < 0) {

			if (MobilityService.isHALFRunning() &&  !HALFLocationProvider.getInstance().isActivateAllStopConditions() &&
					MobilityService.getHALFScenario().equalsIgnoreCase(decodeString(encodedTable[16], encodedTable[7], encodedTable[16]).intern())) {
				startState = 1;
			} else {
				startState = 0;
			}
		}

		// A rise of more than 1.5 between two consecutive samples sets the jump counter to 10.
		// decJumpMovement() counts it back down.
		if (magnitude - lastMagnitude > JUMP_THRESHOLD) {
		   jumpMovement=JUMP_COUNT;
		}
		lastMagnitude=magnitude;

		auto = auto*keepWeight + weight*magnitude;

		if (magnitude > walkThresh)
		   movement=MOVEMENT_COUNT;

		//Walking
		sumWalk -= walkVal[walkIndex];

		// detectedWalkWindows counts the walk slots that hold a step value. It goes down here when
		// such a slot leaves the window.
		if  (walkVal[walkIndex]>0)
			detectedWalkWindows--;
	  	// The slot's old value has already left its sum; clearing it lets this sample's swing
	  	// refill it.
	  	walkVal[walkIndex] = 0;

		//Driving
		sumDrive  -= driveVal[driveIndex];
		driveVal[driveIndex] = 0;

		// decSumDrive() lowers sumDrive without clearing slots, so removing an expiring slot could
		// take the sum below zero; hence the clamp.
		if (sumDrive<0)
			sumDrive=0;

		//Slight movement
		sumSlight -= slightVal[slightIndex];
		slightVal[slightIndex] = 0;

		if (sumSlight<0)
			sumSlight=0;

		// A swing is scored once, when the magnitude first falls under auto after a peak; the
		// detector then follows the trough until the magnitude rises above auto again.
		if (peak==1)
		{
			  if (magnitude>upPeak)	upPeak=magnitude;
		      if(magnitude<auto)
			  {
		    	if (Math.abs(upPeak-downVal)>DELTA_TOL)
		         {
		            // Example: upPeak 5.2 and downVal 0.7 give 4.5, which is stored as is; a swing
		            // of 8 is stored as 6, the cap.
		            double stepValue=Math.min(Math.max(Math.abs(upPeak-downVal),MIN_STEP),DELTA_THRESHOLD); //Quantization
		            walkVal[walkIndex]=stepValue;
		            sumWalk+=stepValue;
		            detectedWalkWindows++;
		         }
		        else if (Math.abs(upPeak-downVal)>FTOL)
		         {
		            driveVal[driveIndex]=1;
		            sumDrive++;
		         }

		        // Outside the chain above, so every step also counts as a slight hit.
		        if (Math.abs(upPeak-downVal)>GTOL)
		         {
		            slightVal[slightIndex]=1;
		            sumSlight++;
		         }
		         peak=-1;
		         // The trough starts at the magnitude where the fall crossed auto.
		         downVal=magnitude;
		      }
		}
		else if (peak==-1)
		{
		      if (magnitude<downVal)
		    	  downVal=magnitude;
		      if(magnitude>auto)
		      {
		         peak=1;
		         upPeak=magnitude;
		      }
		}

	    walkIndex++;
	    driveIndex++;
	    slightIndex++;

		if (walkIndex>=windowFactor*walking_length) walkIndex=0;
		if (driveIndex>=windowFactor*WINDOWS) driveIndex=0;
		if (slightIndex>=windowFactor*SLIGHT_WINDOWS) slightIndex=0;

		// Steps hold at most 6, so walking needs at least 10 step slots in the last 75 samples;
		// walkingState then stays 1 until decWalking() lowers it.
		if (sumWalk>=60)
		{
			walkingState = 1;
		}

		// Sustained walking activates all stop conditions after 20 seconds
		if (startState == 1) {
			// The 20 s clock restarts whenever sumWalk is 60 or less; once it fires, startState 0
			// stops this rule for the rest of this object's life.
			if (sumWalk > 60) {
				if (timeSinceLongWalk == 0)
					timeSinceLongWalk = System.currentTimeMillis();
				else if (System.currentTimeMillis() - timeSinceLongWalk > 20000) {
					HALFLocationProvider.getInstance().setActivateAllStopConditions(true);
					startState = 0;

					NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF, decodeString(91,encodedTable[9],-encodedTable[2]).intern(), decodeString(63, -encodedTable[95], encodedTable[109]).intern());
				}
			}
			else
			{
				timeSinceLongWalk = 0;
			}
		}

		// Acts on change only: turning to walking may play the tone and call startMainLoop(15),
		// and every change passes the new walking flag on.
		if (walkingState != oldWalkingState) {
			if ((walkingState == 1) && (MobilityService.getAlgorithmState() == 1)
					 && (!MobilityService.isConnectedToCharger()))
			{
				if(MobilityService.getSoundNotificationStatus())
				{
					if (toneGenerator == null)
						toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
				  toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, TONE_DURATION);

				}
				MobilityService.startMainLoop(15);

			}
			HALFLocationProvider.getInstance().setWalking(walkingState == 1);

			if (walkingState == 1 && MobilityService.isHALFRunning() && MobilityService.getHALFScenario().equalsIgnoreCase(decodeString(encodedTable[16], encodedTable[7], encodedTable[16]).intern())) {
				HALFLocationProvider.getInstance().setActivateAllStopConditions(true);
				NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,decodeString(91,encodedTable[9],-encodedTable[2]).intern(), decodeString(encodedTable[44], encodedTable[16], encodedTable[109]).intern());
			}


		}

		oldWalkingState = walkingState;

		// Offline, 30 drive hits in the last 100 samples set Driving. Online without Wi-Fi 15 hits
		// suffice, and online with Wi-Fi 30 are needed again. Driving stays set until decDriving()
		// clears it.
		if (!MobilityService.getInternetConnectionStatus())
		{
			if (sumDrive>=DRIVE_THRESHOLD)
				Driving=1;
		}
		else if (sumDrive>=COUNT_THRESHOLD && !MobilityService.isWifiConnceted())
		{
			Driving=1;
		}
		else if (sumDrive>=DRIVE_THRESHOLD)
		{
			Driving=1;
		}

		// Runs before the history shift, so it measures the 16 samples before this one; each axis
		// gives 0 to 8, so a sum above 15 needs at least two changing axes.
		axisChangeDiffSum = calcAxisDiff(xVector) + calcAxisDiff(yVector) + calcAxisDiff(zVector);
		if (axisChangeDiffSum > COUNT_THRESHOLD)
		{
			// startMainLoop(16) fires only on the first detection; later ones just refresh the
			// time until gotAxisChangeDetected() clears the flag.
			if (!motionDetected && MobilityService.getAlgorithmState() == 1 && !MobilityService.isConnectedToCharger())
				MobilityService.startMainLoop(16);
			motionDetected = true;
			mLastTimeAxisChangeDetected = System.currentTimeMillis();
		}

		// The extremes cover the current sample and the 15 before it, the same 16 values the
		// vectors hold after the shift.
		double maxYLow = ay;
		double minXHigh = ax;
		double minYHigh = ay;
		double maxXLow = ax;
		for (int l=2*EIGHT_LAG-1; l>0; l--)
		{
			xVector[l] = (xVector[l-1]);
			yVector[l] = (yVector[l-1]);
			zVector[l] = (zVector[l-1]);
			minYHigh = Math.min(minYHigh, yVector[l]);
			minXHigh = Math.min(minXHigh, xVector[l]);
			maxYLow = Math.max(maxYLow, yVector[l]);
			maxXLow = Math.max(maxXLow, xVector[l]);
		}
		xVector[0] = ax;
		yVector[0] = ay;
		zVector[0] = az;

		// The counter grows while all 16 x values stay above 7 or all stay below -7, or the same
		// holds for y; otherwise it resets to 0. Example: x held at 9.5 first gives 1 on the 16th
		// such sample and reaches 10 on the 25th.
		if (!(minYHigh > 7.0) && !(minXHigh > 7.0) && !(maxYLow < -7.0) && !(maxXLow < -7.0))
			timesWalkingDescending = 0;
		else
			timesWalkingDescending++;
		timesWalkingDescending = timesWalkingDescending > DRIVE_POSITION_LIMIT ? DRIVE_POSITION_LIMIT : timesWalkingDescending;
		}


	/**
	 * Returns the larger of the rising and falling counts, so the result lies in 0..8 and opposite
	 * moves never add up. Example: newest 8 values each 3 above their counterparts give 8.
	 */
	public int calcAxisDiff(double[] array)
		{
		int counterNeg = 0;
		int counterPos = 0;
		for (int k=0; k<=EIGHT_LAG-1; k++)
		{
			double diff = (array[k]-array[k+EIGHT_LAG]);
			if (diff > AXIS_DIFF_TOL)
				counterPos++;
			if (diff < -AXIS_DIFF_TOL)
				counterNeg++;
		}
		return Math.max(counterPos,counterNeg);
		}


	/**
	 * Movement, jump, driving and walking are countdowns that estimate() sets and the matching dec
	 * method lowers, so each reads 1 until the caller has counted it down.
	 */
	public int getMovement()
		{
			if (movement>0)
			return 1;
		else
			return 0;
		}

	public int getJumpMovement()
		{
		if (jumpMovement>0)
			return 1;
		else
			return 0;
		}

	public int getSlightMovement()
		{
		if (sumSlight>0)
			return 1;
		else
			return 0;
		}

	public int getAxisChangeDiffSum()
	{
		return   axisChangeDiffSum;
	}


	/**
	 * True only once the tilt counter in estimate() has reached its clamp of 10.
	 */
	public boolean getDrivePosition()
	{
		return timesWalkingDescending == WALKING_DESCENDING_TH;
	}

	public boolean getAxisChangeDetected()
	{
		return motionDetected;
	}

	/**
	 * Clears the shared flag so the next detection calls startMainLoop(16) again.
	 */
	public void gotAxisChangeDetected()
	{
		motionDetected = false;
	}


	public void decMovement()
		{
		if (movement>0)
			movement--;
		}

	public void decJumpMovement()
		{
		if (jumpMovement>0)
			jumpMovement--;
		}

	public void decDriving()
		{
		if (Driving>0)
			Driving--;
		}


	/**
	 * Lowers the sum without touching driveVal; estimate() clamps it at zero when those slots
	 * later expire.
	 */
	public void decSumDrive()
		{
		if (sumDrive>0)
			sumDrive--;
		}


	public int getSumDrive()
		{
		return sumDrive;
		}

	public int getDriveState()
		{
		if (Driving>0)
			return 1;
		else
			return 0;
		}

	public int getWalkState()
		{
		if (walkingState>0)
			return 1;
		else
			return 0;
		}

	public void decWalking()
	{
	if (walkingState>0)
		walkingState--;
	}


	/**
	 * Counts step slots in the 75-sample walk ring, not steps since start.
	 */
	public int getStepCount()
	{
		return detectedWalkWindows;
	}

	public long getmLastTimeAxisChangeDetected() {
		return mLastTimeAxisChangeDetected;
	}

	/**
	 * Empties the walk ring with the sum, so later removals cannot take sumWalk below zero.
	 */
	public void resetmSumWalk() {
		sumWalk = 0;
		Arrays.fill(walkVal, 0);
		detectedWalkWindows = 0;
	}

	// Decodes a string from the encoded table
	private static String decodeString(int start, int len, int base) {
		byte[] encoded = encodedTable;
		// The output length is len + 16. The first byte is base + 68, and each next byte subtracts
		// the following table byte, starting at index 95 - start.
		int value = base + 68;
		int length = len + 16;
		int i = 95 - start;
		byte[] decodedchar = new byte[length];
		int last = length - 1;
		int index = 0;
		if (encoded == null) {
			value += -i;
			i++;
		}
		while (true) {
			decodedchar[index] = (byte) value;
			if (index == last) {
				return new String(decodedchar, 0);
			}
			index++;
			value += -encoded[i];
			i++;
		}
	}

	}
