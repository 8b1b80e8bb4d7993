/**
 * Holds the 128 by 128 screen size and seven fixed x,y positions.
 */
class S
{
	static final int
		screen_width=128,
		screen_height=128;
	static final int[][] playerXY={//vecX vecY
		{24, 76}, {24, 63}, {30, 45},
		{40, 49}, {53, 45}, {61, 63},{65, 76},
	};
}
