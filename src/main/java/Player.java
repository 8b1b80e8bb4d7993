/**
 * Drives the dancer's step cycle: move flips animFlag and steps frame from 0 up to 8 and back,
 * reversing dir at each end.
 */
class Player {
 	int	x;
 	int	y;
 	int	frame;
 	int	speed=3;
 	int	dir=1;
 	int	animFlag=0;
 	int	life;
 
 
int[][] 	pos= {
	{ 30,70},{ 34,65},{ 38,60},{ 45,65},{ 45,60},{45,65}
	};

	void setup(){
	speed=3;
		life=6;
		dir=1;
		resetMotion();
	}
	void resetMotion(){
		x=30;
		y=70;
		frame=0;
		dir=1;
	}

	void move(){
		if (animFlag==0){
			animFlag=1;
		}else{
			animFlag=0;
		}
	// move
		if (frame==8) {
			dir=-1; 
		}
		if (frame==0 && dir==-1){
			dir=1;
		}
		frame=frame+dir;

		
	}
}
