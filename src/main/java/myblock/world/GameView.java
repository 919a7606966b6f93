/*
 * Runs a match-three game on an 8x8 board. run() reschedules itself every delay ms; each tick it
 * calls logic() to advance the clear flash, the falling, swap and swap-back animations and the
 * timer, then invalidates so onDraw repaints the board, scores, cursor, particles and timer bar.
 * Touch and D-pad input move a cursor and, once a cell is selected, swap it with a neighbour
 * (diagonals included) through doExchange. logic then runs checkClear, which either clears matches
 * or leads to a swap back. The flags isClear, isDown, isExchange and isReExchange, plus the shared
 * moveFrame counter, order these phases, and input is refused while any of them is active.
 */
package myblock.world;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * @brief 游戏视图
 * @details 负责游戏绘制，并负责触控及键盘触发的事件处理
 */


public class GameView  extends View implements Runnable{
    // 刷新间隔
    private int delay =10;
    Paint paint = new Paint();
    // 所有块宽度和高度
    int caseWidth = 40;
    /**
     * The board is BODY_W columns by BODY_H rows, indexed body[x][y].
     */
    final int BODY_W= 8, BODY_H = 8;
    /**
     * Only doDown uses it, to fill the top cell of a column with a new block value.
     */
    Random random = new Random();
    /**
     * A sliding block shifts 5 px per frame at the 320-pixel base width, 40 px or one cell after
     * moveFrameMax frames; the constructor scales it with the cell.
     */
    int moveSpeed = 5;
    // 使闪时间
    final int clearFrameMax = 4;
    // 动画时间
    final int moveFrameMax = 8;
    // 光标宽度
    int cursorW = 36,clearW = 30;


    // 全部都抽象配色块
    final int blockCount = 8;
    /**
     * Indexed by block value minus one; a board value of 0 means an empty cell and has no bitmap.
     */
    private Bitmap block[] = new Bitmap[blockCount];
    // 正在操作的物品所在位置
    int currentX = 0, currentY = 0;
    // 物品所选中的位置
    int selectedX , selectedY ;

    // 游戏分数
    int gameScore = 0;
    /**
     * iDisScore is the score on screen and climbs toward gameScore in logic(); moveFrame counts
     * ticks of the current slide and is shared by the fall, swap and swap-back animations;
     * clearFrame counts ticks of the clear flash.
     */
    int iDisScore, moveFrame, clearFrame;
    // 各种状态
    boolean isSelected,isExchange,isReExchange;


    // 游戏面板物品
    int body[][] = new int[BODY_W][BODY_H];
    // 移动动画
    int tempMove[][]=new int[BODY_W][BODY_H];
    // clear状态
    int clear[][]=new int[BODY_W][BODY_H];
    // 设置，影响是否在操作
    boolean isDown = true,isClear;

    // 剩余时间
    private int timeRemaining = 9000;
    /**
     * FramePaint outlines the timer bar; drawTimer recolours FillPaint on every frame before
     * filling the bar.
     */
    public Paint FramePaint = new Paint();
    public Paint FillPaint = new Paint();

    /**
     * When false, logic and doExchange skip their playSound calls.
     */
    private boolean soundOn = true;

    /**
     * 设置是否开启声音
     *
     * @param so 是否开启声音
     */
    public void setSoundOn(boolean so) {
        soundOn = so;
    }

    /**
     * 屏幕参数
     */
    public static int SCREEN_W = 320, SCREEN_H = 480;
    /**
     * 当前游戏状态
     */

    static int gameState = GameView.ST_PLAYING;
    /**
     * 棋盘绘制起点
     */
    int beginDrawX, beginDrawY;
    /**
     * Scaled to a SCREEN_W square in loadBitmaps and drawn at the board origin.
     */
    private Bitmap bg;



    private Bitmap imgHScore;
    private Bitmap imgScore;
    /**
     * A horizontal strip of digit glyphs; paintNumber shows one w-pixel slice of it per digit.
     */
    private Bitmap imgNum01;
    /**
     * 展示信息
     */

    private Bitmap bmTop;
    /**
     * 光标图片
     */
    private Bitmap cursor1;
    /**
     * cursor1 is drawn while a cell is selected, cursor2 otherwise.
     */
    private Bitmap cursor2;

    /**
     * checkClear adds particles to it for cleared cells, and paintPlaying draws it each frame.
     */
    private ParticleManager particleManager;
    /**
     * 声音管理类
     */
    public SoundManager mSoundManager;


    /**
    *   上下文
    *
    */

    Context context;
    /** 分数图片宽度*/
    int scoreSpace;
    /**
     * hScore is the highest displayed score seen by this view; HscoreSpace is the high-score
     * label's width and so the x where its digits start.
     */
    int hScore,HscoreSpace;
    
    /**
     * w and h must be stored before loadBitmaps, which scales every bitmap to them.
     */
    public GameView(Context con, int w, int h) {
        super(con);
        context = con;
        // A view must be focusable to receive onKeyDown events.
        this.setFocusable(true);
        // 画笔颜色
        paint.setColor(Color.GRAY);
        paint.setTextSize(22);
        SCREEN_W = w;
        SCREEN_H = h;
        // All base sizes assume a 320-pixel width; for w = 480, caseWidth becomes 40*480/320 = 60
        // and the board is 480 px wide.
        caseWidth = caseWidth * SCREEN_W / 320;
        cursorW = cursorW * SCREEN_W / 320;
        clearW = clearW * SCREEN_W / 320;
        moveSpeed = moveSpeed * SCREEN_W / 320;
        // Centres the board; for w = 480 and h = 800 this gives beginDrawX = (480-480)>>1 = 0 and
        // beginDrawY = (800-480)>>1 = 160.
        beginDrawX = (SCREEN_W - caseWidth * BODY_W) >> 1;
        beginDrawY = (SCREEN_H - caseWidth * BODY_H) >> 1;
        loadBitmaps();
        mSoundManager = new SoundManager(con);
        FramePaint.setColor(Color.BLACK);
        FramePaint.setStyle(Paint.Style.STROKE);
        FramePaint.setStrokeWidth(2);
        FillPaint.setStyle(Paint.Style.FILL);
        particleManager = new ParticleManager();
    }

    /**
     * 游戏状态
     */
    final static int ST_PLAYING = 2;

    /**
     * 倒计时用方块，以及画笔
     * @param canvas 画布
     */
   
    private void drawTimer(Canvas canvas) {
        // The timer runs from 9000 down by 5 per tick: red below 1500, yellow below 4500, green
        // otherwise.
        if (timeRemaining < 1500) {
            FillPaint.setARGB(255, 255, 0, 0x00);
        } else if (timeRemaining < 4500) {
            FillPaint.setARGB(255, 255, 0xFF, 0x00);
        } else {
            FillPaint.setARGB(255, 0, 255, 0);
        }
        // The outline sits 5 to 25 px below beginDrawY + SCREEN_W, the bottom edge of the square
        // background.
        canvas.drawRect(2, beginDrawY + SCREEN_W + 5, SCREEN_W - 2, beginDrawY
                + SCREEN_W + 25, FramePaint);
        // The fill width is proportional to time left; with SCREEN_W 480 and timeRemaining 4500,
        // the right edge is 480*4500/9000 - 2 = 238.
        canvas.drawRect(3, beginDrawY + SCREEN_W + 6, (SCREEN_W * timeRemaining / 9000) - 2,
                beginDrawY + SCREEN_W + 23, FillPaint);
    }
    /**
     * 图片转换
     *
     * @param tile 化为图片的原对象
     * @param w 长
     * @param h 宽
     * @return 图片
     */
    public Bitmap createImage(Drawable tile, int w, int h) {
        // Renders any Drawable into a new ARGB_8888 bitmap of exactly w by h by setting its bounds
        // to fill the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        tile.setBounds(0, 0, w, h);
        tile.draw(canvas);
        return bitmap;
    }
    /**
     * 加载方块图片
     */
    
    public void loadBitmaps() {
        // Decodes every image at its resource size first; the scaling below then resizes them to
        // the screen.
        Resources r = this.getResources();
        bg = BitmapFactory.decodeResource(r, R.drawable.bg);
        bmTop = BitmapFactory.decodeResource(r, R.drawable.top);
        cursor1 = BitmapFactory.decodeResource(r, R.drawable.cursor1);
        cursor2 = BitmapFactory.decodeResource(r, R.drawable.cursor2);
        imgNum01 = BitmapFactory.decodeResource(r, R.drawable.num01);
        imgScore = BitmapFactory.decodeResource(r, R.drawable.imgscore);
        imgHScore = BitmapFactory.decodeResource(r, R.drawable.highscore);
        // The label widths fix where paintPlaying starts each label's digits.
        scoreSpace = imgScore.getWidth();
        HscoreSpace = imgHScore.getWidth();
        

        block[0] = BitmapFactory.decodeResource(r, R.drawable.star0);
        block[1] = BitmapFactory.decodeResource(r, R.drawable.star1);
        block[2] = BitmapFactory.decodeResource(r, R.drawable.star2);
        block[3] = BitmapFactory.decodeResource(r, R.drawable.star3);
        block[4] = BitmapFactory.decodeResource(r, R.drawable.star4);
        block[5] = BitmapFactory.decodeResource(r, R.drawable.star5);
        block[6] = BitmapFactory.decodeResource(r, R.drawable.star6);
        block[7] = BitmapFactory.decodeResource(r, R.drawable.star7);

        // 缩放图片
        bmTop = Bitmap.createScaledBitmap(bmTop, SCREEN_W, SCREEN_H, true);
        // The background is one screen width on each side, matching BODY_W cells.
        bg = Bitmap.createScaledBitmap(bg, SCREEN_W, SCREEN_W, true);
        // Cursors and blocks are the width over BODY_W, the size of one cell.
        cursor1 = Bitmap.createScaledBitmap(cursor1, SCREEN_W / BODY_W, SCREEN_W / BODY_W, true);
        cursor2 = Bitmap.createScaledBitmap(cursor2, SCREEN_W / BODY_W, SCREEN_W / BODY_W, true);
        block[0] = Bitmap.createScaledBitmap(block[0], SCREEN_W / BODY_W, SCREEN_W / BODY_W, true);
        block[1] = Bitmap.createScaledBitmap(block[1], SCREEN_W / BODY_W, SCREEN_W / BODY_W, true);
        block[2] = Bitmap.createScaledBitmap(block[2], SCREEN_W / BODY_W, SCREEN_W / BODY_W, true);
        block[3] = Bitmap.createScaledBitmap(block[3], SCREEN_W / BODY_W, SCREEN_W / BODY_W, true);
        block[4] = Bitmap.createScaledBitmap(block[4], SCREEN_W / BODY_W, SCREEN_W / BODY_W, true);
        block[5] = Bitmap.createScaledBitmap(block[5], SCREEN_W / BODY_W, SCREEN_W / BODY_W, true);
        block[6] = Bitmap.createScaledBitmap(block[6], SCREEN_W / BODY_W, SCREEN_W / BODY_W, true);
        block[7] = Bitmap.createScaledBitmap(block[7], SCREEN_W / BODY_W, SCREEN_W / BODY_W, true);
    }


    
    /**
     * onDraw paints only when the state is ST_PLAYING, so any other value leaves the frame
     * undrawn.
     */
    public void toState(int state) {
        gameState = state;
    }
    

    /**
     * 游戏逻辑实现
     *
     * 消除判断 -> 方块布局移动判断 -> 交换判断 -> 重置
     *
     */
    public void logic() {
        // The shown score closes half the gap plus one each tick, so it never overshoots: 0 toward
        // 30 goes 16, 24, 28, 30.
        if (iDisScore < gameScore) {
            iDisScore += (gameScore - iDisScore) / 2 + 1;
        }
        // checkClear has already emptied the matched cells, so for clearFrameMax ticks they show
        // as blank while particles fly; then doDown starts refilling.
        if (isClear) {
            clearFrame++;
            if (clearFrame >= clearFrameMax) {
                clearFrame = 0;
                isClear = false;
                if (soundOn) {
                    mSoundManager.playSound(0);
                }
                // doDown returns true while any column still had a gap, which keeps the fall phase
                // running.
                isDown=doDown();
            }
        }
        // 移动判断
        if (isDown|| isExchange || isReExchange) {
            // All three animations share this one counter, and each branch below resets it to 0
            // when its animation ends.
            moveFrame++;
        }
        // Each fall step lasts moveFrameMax ticks; once no column has a gap, checkClear looks for
        // new matches, and a match restarts the flash and fall cycle.
        if (isDown && moveFrame >= moveFrameMax ) {
            moveFrame = 0;
            isDown=doDown();
            if (!isDown) {
                isClear = checkClear();
            }
        }
        
        // The swap has finished sliding, so tempMove is reset and the swapped cells draw in place.
        // If the swap made no match, doExchange runs again with the same two cells and swaps them
        // back.
        if (isExchange && moveFrame >= moveFrameMax) {
            moveFrame = 0;
            isExchange = false;
            tempMove=new int[BODY_W][BODY_H];
            isClear = checkClear();
            if (!isClear) {
                isReExchange = true;
                doExchange();
            }
        }
        
        // The swap back ends without another match check; with all flags false and moveFrame 0,
        // input is accepted again.
        if (isReExchange && moveFrame >= moveFrameMax) {
        	tempMove=new int[BODY_W][BODY_H];
            moveFrame = 0;
            isReExchange = false;
        }
    }

    
    @Override
    protected void onDraw(Canvas canvas) {
        // Only ST_PLAYING is painted; run() sets the state to 3 on time-out, which draws nothing
        // until the dialog restores it.
        switch (gameState) {
            case ST_PLAYING:
                paintPlaying(canvas);
                break;
        }
    }
    
    // 画游戏画面
    private void paintPlaying(Canvas canvas) {
        // 画布颜色白色
        canvas.drawColor(Color.WHITE);
        // 裁剪为（0,0）-> （SCREEN_W,SCREEN_H）的矩形
        canvas.clipRect(0, 0, SCREEN_W, SCREEN_H);
        // bmTop is scaled to the whole screen, so it is drawn first as the backdrop under the
        // board.
        canvas.drawBitmap(bmTop, 0, 0, paint);
        canvas.drawBitmap(bg, beginDrawX, beginDrawY, paint);
     /********************************画方块*************************************/
        // 移动中的方块和正在消除的方块画法
        for (int i = 0; i < tempMove.length; i++) {
            for (int j = 0; j < tempMove[i].length; j++) {
                // tempMove codes follow a numeric keypad: the code names the neighbouring cell a
                // block starts from (1 up-left, 2 above, 3 up-right, 4 left, 6 right, 7 down-left,
                // 8 below, 9 down-right). The block slides moveFrame*moveSpeed px from there
                // toward its own cell, and 0 draws it in place.
                switch (tempMove[i][j]) {
                	// 左上角
                	case 1:
                		paintBlock(canvas,body[i][j],caseWidth*(i-1)+moveFrame*moveSpeed, caseWidth*(j-1)+moveFrame*moveSpeed);
                		break;
                	// 正上方
                	case 2:
                		// Example: code 2 at (3,5) with caseWidth 40, moveSpeed 5 and moveFrame 4
                		// is drawn at y = 160 + 20 = 180, halfway between rows 4 and 5.
                		paintBlock(canvas,body[i][j],caseWidth*i, caseWidth*(j-1)+moveFrame*moveSpeed);
                		break;
                	// 右上角
                	case 3:
                		paintBlock(canvas,body[i][j],caseWidth*(i+1)-moveFrame*moveSpeed, caseWidth*(j-1)+moveFrame*moveSpeed);
                		break;
                	// 正左方
                	case 4:
                		paintBlock(canvas,body[i][j],caseWidth*(i-1)+moveFrame*moveSpeed, caseWidth*j);
                		break;
                	// 正右方
                	case 6:
                		paintBlock(canvas,body[i][j],caseWidth*(i+1)-moveFrame*moveSpeed, caseWidth*j);
                		break;
                	// 左下方
                	case 7:
                		paintBlock(canvas,body[i][j],caseWidth*(i-1)+moveFrame*moveSpeed, caseWidth*(j+1)-moveFrame*moveSpeed);
                		break;
                	// 正下方
                	case 8:
                		paintBlock(canvas,body[i][j],caseWidth*i, caseWidth*(j+1)-moveFrame*moveSpeed);
                		break;
                	// 右下方
                	case 9:
                		paintBlock(canvas,body[i][j],caseWidth*(i+1)-moveFrame*moveSpeed, caseWidth*(j+1)-moveFrame*moveSpeed);
                		break;
                	// 不动的方块，正在消除的不画
                	default:
                		// Cells marked in clear are hidden; empty cells (value 0) are also skipped
                		// later by paintBlock.
                		if (clear[i][j] != 0 ) {
                            // 正在消除则不画
                        } else {
                        	paintBlock(canvas,body[i][j],caseWidth*i, caseWidth*j);
                        }
                		break;
                }
            }
        }
        /********************************画方块结束*************************************/
        /***************************分数显示*************************************/
        if (iDisScore > hScore) {
        	// The high score lives only in this field, so the game-over reset, which zeroes
        	// iDisScore, leaves it intact.
        	hScore = iDisScore;
        }
        canvas.drawBitmap(imgHScore, 0, 1, paint);
        paintNumber(canvas, hScore, HscoreSpace, 1, 20, 35);
        canvas.drawBitmap(imgScore, 0, 37, paint);
        // Digits are 20x35 px each; the score's digits start 10 px past the score label.
        paintNumber(canvas, iDisScore, scoreSpace+10, 37, 20, 35);
        /***************************选中画圈*************************************/
        canvas.drawBitmap(isSelected?cursor1:cursor2,beginDrawX+currentX*caseWidth,beginDrawY+currentY*caseWidth,paint);
        /**************************消除时特效***********************************/
        particleManager.draw(canvas);
        /**************************游戏时间条***********************************/
        drawTimer(canvas);
    }
    // 方块落下
    private boolean doDown() {
        // Each column is scanned from the bottom up to its lowest empty cell. Everything above
        // that cell moves down one, and the top cell gets a new random value. Only one gap per
        // column closes per call, so a column with three empties needs three fall steps.
        boolean isFull = false;
        for (int i = 0; i < body.length; i++ )
        for (int j = body[i].length-1; j >=0; j--) {
        	// Every scanned cell below the gap is reset to 0 here and every cell from the gap up
        	// is set to 2, so the column's codes are fully rewritten on each call.
        	tempMove[i][j]=0;
        	if (body[i][j] == 0) {
        		isFull = true;
        		// 往下移一位
        		for (int k = j; k >=0; k--) {
        			// Example: a gap at row 5 takes values from rows 4..0 into rows 5..1 and a
        			// fresh value into row 0; rows 0..5 are marked 2 to slide in from above.
        			tempMove[i][k]=2;
        			// Values are 1 to blockCount: nextInt()%blockCount lies in -7..7, so its absolute
        			// value is 0..7.
        			if (k == 0)
        			// 随机生成图案
        			body[i][k]=Math.abs(random.nextInt()%blockCount)+1;
        			else 
        			body[i][k]=body[i][k-1];
        		}
        		// Stops the scan of this column after its lowest gap has been handled.
        		break;
        	}
        }
        // True if any column had a gap, which tells logic() to run another fall step.
        return isFull;
    }
    // 交换方块并设置移动动画
   private void doExchange() {
	   // The codes come from current's offset to selected, and each cell gets the code pointing to
	   // where its new value came from. Example: current (2,3) and selected (3,3) give a
	   // difference of -1,0, so current slides in from the right (6) and selected from the left
	   // (4). Offsets outside -1..1 leave tempMove unchanged.
	   if (currentX - selectedX == -1){
		   if (currentY - selectedY == -1) {
			   tempMove[currentX][currentY]=9;
			   tempMove[selectedX][selectedY]=1;
		   } else if (currentY - selectedY == 0) {
			   tempMove[currentX][currentY]=6;
			   tempMove[selectedX][selectedY]=4;
		   }  else if (currentY - selectedY == 1)
		   {
			   tempMove[currentX][currentY]=3;
			   tempMove[selectedX][selectedY]=7;
		   }
	   } else if (currentX - selectedX == 0)
	   {
		   if (currentY - selectedY == -1){
			   tempMove[currentX][currentY]=8;
			   tempMove[selectedX][selectedY]=2;
		   }
		   else if (currentY - selectedY == 1) {
			   tempMove[currentX][currentY]=2;
			   tempMove[selectedX][selectedY]=8;
		   } 
	   } else if (currentX - selectedX == 1) {
		   if (currentY - selectedY == -1){
			   tempMove[currentX][currentY]=7;
			   tempMove[selectedX][selectedY]=3;
		   }
		   else if (currentY - selectedY ==0) {
			   tempMove[currentX][currentY]=4;
			   tempMove[selectedX][selectedY]=6;
		   } else if(currentY - selectedY == 1) {
			   tempMove[currentX][currentY]=1;
			   tempMove[selectedX][selectedY]=9;
		   }
	   }
	   // 详细位置更改
	   int temp = body[selectedX][selectedY];
	   // The body values swap at once; only the drawing is animated, through tempMove and
	   // moveFrame.
	   body[selectedX][selectedY] = body[currentX][currentY];
	   body[currentX][currentY] = temp;
	   if (soundOn) {
           mSoundManager.playSound(1);
       }
   }
   // 清除判断
  private boolean checkClear() {
	     // First pass: for every interior cell it compares neighbours along y (j±1) and along x
	     // (i±1) and marks all three when they are equal, so a run of four or more gets marked by
	     // overlapping triples. It relies on clear being all 0 on entry, which the second pass
	     // ensures.
	     for (int i = 0; i < body.length; i++)
	     for (int j = 0; j < body[i].length; j++) {
	    	 if (j > 0 && j < body[i].length-1) {
	    		 if (body[i][j] == body[i][j-1]
	   	   		  && body[i][j] == body[i][j+1]) {
	   	   		 clear[i][j+1] = clear[i][j-1] = clear[i][j] = 1;
	   	   	}
	    	 }
	    	 if (i > 0 && i < body.length-1) {
	    		 if (body[i][j] == body[i-1][j]
	    		  && body[i][j] == body[i+1][j]) {
	    			 clear[i+1][j] = clear[i-1][j] = clear[i][j] = 1;
	    		 }
	    	 }
	     }
	     // Second pass: every marked cell sends out particles, is emptied, adds 10 points and adds
	     // 100 time units, capped at 9000. One line of three gives 30 points and 300 time units.
	     boolean clearBlock = false;
	     for (int i = 0; i < BODY_W; i++)
	     for (int j = 0; j < BODY_H; j++) {
	    	 if (clear[i][j] == 1) {
	    		 clearBlock = true;
	    		 int color = 0;
	    		 // Maps the block value to its particle colour.
	    		 switch (body[i][j]-1) {
	    		 	case 0:
	    		 		color = 0xFF2476E2;
	    		 		break;
	    		 	case 1:
	    		 		color = 0xFF81DD44;
	    		 		break;
	    		 	case 2:
	    		 		color = 0xFFDF2A2A;
	    		 		break;
	    		 	case 3:
	    		 		color = 0xFF24E2D9;
	    		 		break;
	    		 	case 4:
	    		 		color = 0xFFA044DD;
	    		 		break;
	    		 	case 5:
	    		 		color = 0xFFDFDF2A;
	    		 		break;
	    		 	case 6:
	    		 		color = 0xFFCACACA;
	    		 		break;
	    		 	case 7:
	    		 		color = 0xFF585858;
	    		 		break;
	    		 }
	    		 for (int iz = 0; iz < PARTICLES_PER_BLOCK; iz++) {
	    		 	// The 20 px offset places the particles near the centre of a 40-px base cell.
	    		 	particleManager.addParticle(beginDrawX+caseWidth*i+20, beginDrawY+caseWidth*j+20, color);
	    		 }
	    		 // Resetting the mark here leaves clear all zero for the next call; the emptied
	    		 // body cell stays blank until doDown refills it.
	    		 clear[i][j] = body[i][j] = 0;
                 gameScore += 10;
                 timeRemaining +=100;
                 if (timeRemaining > 9000) {
                 	timeRemaining = 9000;
                 }
	    	 }
	     }
	     // True when at least one cell was cleared; logic uses it to start the flash, or otherwise
	     // to swap back.
	     return clearBlock;
   }
  /**
   * 画方块
   * @param canvas 画布
   * @param iNum 方块号
   * @param x 相对棋盘的位置x
   * @param y 相对棋盘的位置y
   */
 private void paintBlock(Canvas canvas, int iNum, int x, int y) {
	 	// x and y are relative to the board origin; value 0 gives -1 and draws nothing.
	 	int iType = iNum - 1;
	 	// 方块号无效则不画
     if (iType < 0 || iType >= block.length) {
         return;
     }

     canvas.save();
     // The clip hides blocks sliding in from above row 0, which start a cell above the board;
     // save/restore keeps the clip from affecting later drawing.
     canvas.clipRect(beginDrawX, beginDrawY, beginDrawX+caseWidth*BODY_W, beginDrawY+caseWidth*BODY_H);
     canvas.drawBitmap(block[iType], beginDrawX+x, beginDrawY+y, paint);
     canvas.restore();
 }
 // 触摸操作
 @Override
    public boolean onTouchEvent(MotionEvent event) {
     // Input is ignored while cleared cells flash and while blocks fall, swap or swap back.
     if (isClear || isDown || isExchange || isReExchange || moveFrame != 0) {
         // Any pending animation or a non-zero moveFrame blocks input.
         return super.onTouchEvent(event);
     }
     switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
        	 // 有效区域
        	 int tempX,tempY;
        	 // Bounds are strict, so a touch exactly on the board's edge is ignored.
        	 if (event.getX() > beginDrawX && event.getX() < beginDrawX + caseWidth*BODY_W
        			 && event.getY() > beginDrawY && event.getY() < beginDrawY + caseWidth*BODY_H) {
        		 // The second tap compares only the signs of the tapped cell's offset from the
        		 // selection, so a tap several cells away still swaps with the adjacent cell in
        		 // that direction. Example: selected (2,2) and tap (5,1) calls moveRightUp, which
        		 // swaps with (3,1). Tapping the selected cell deselects it.
        		 if (isSelected) { 
        			 // Integer division turns the pixel offset into a cell index from 0 to 7.
        			 tempX = (int)((event.getX()- beginDrawX)/caseWidth);
        			 tempY = (int)((event.getY() - beginDrawY)/caseWidth);
        			 // 右侧
        			 if (tempX > selectedX) {
        				 if (tempY > selectedY) {
        					 // 右下
        					 moveRightDown();
        				 } else if (tempY == selectedY){
        					 // 右
        					 moveRight();
        				 }else if (tempY < selectedY)
        				// 右上
        				 {
        					 moveRightUp(); 
        				 }
        			 } else if (tempX == selectedX) {
        				 // 下
        				 if (tempY > selectedY) {
            				 moveDown();
            			 } else if (tempY == selectedY){
            				 // 中
            				 isSelected = false;
            			 }else if (tempY < selectedY)
            			// 上
            			 {
            				 moveUp(); 
            			 }
        			 } else if (tempX < selectedX)
        				// 左侧
        			 {
        				 if (tempY > selectedY) {
        					 // 左下
        					 moveLeftDown();
        				 } else if (tempY == selectedY){
        					 // 左
        					 moveLeft();
        				 }else if (tempY < selectedY)
        				// 左上
        				 {
        					 moveLeftUp(); 
        				 }
        			 }
        			 
        		 } else {
        			 isSelected = true;
        			// 选中格子位置
        			 currentX =(int)((event.getX()- beginDrawX)/caseWidth); 
        			 // The first tap anchors both the cursor and the selection on the tapped cell.
        			 currentY =(int)((event.getY() - beginDrawY)/caseWidth);
        			// 选中交换位置
        			 selectedX = currentX;
        			 selectedY = currentY;
        		 }
        	 }
            break;
     }
     // The base handler's result is returned for every action, including ACTION_DOWN.
     return super.onTouchEvent(event);
 }
 /**
  * 键盘操作
  */
 @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
     if (isClear || isDown || isExchange || isReExchange || moveFrame != 0) {
         return super.onKeyDown(keyCode, msg);
     }
     // Without a selection the arrow keys only move the cursor, because setExchange does nothing
     // then; with a selection they swap in that direction.
     switch (keyCode) {
         case KeyEvent.KEYCODE_DPAD_UP:
        	 if (isExchange || isReExchange) break;
            moveUp();
             break;
         case KeyEvent.KEYCODE_DPAD_DOWN:
             if (isExchange || isReExchange) break;
        	 moveDown();
             break;
         case KeyEvent.KEYCODE_DPAD_LEFT:
        	 if (isExchange || isReExchange) break;
        	 moveLeft();
             break;
         case KeyEvent.KEYCODE_DPAD_RIGHT:
             if (isExchange || isReExchange) break;
        	 moveRight();
             break;
         case KeyEvent.KEYCODE_DPAD_CENTER:
        	 if (isDown || isExchange || isReExchange) break;
             // Centre toggles selection and re-anchors selected on the cursor cell.
             isSelected = !isSelected;
             selectedX = currentX;
             selectedY = currentY;
             break;
     }
     return super.onKeyDown(keyCode, msg);
 }
 /**
  * Callers move current first, so doExchange swaps the new current cell with the selected one.
  */
 public void setExchange() {
	// Clearing the selection means each swap needs a fresh select.
	if (isSelected) {
		isExchange = true;
		isSelected = false;
		doExchange();
	}
 }
 /**
	 *	右下，相对坐标+1 
	 */
 private void moveRightDown() {
	// At an edge the cursor wraps to the opposite side, so the selection is dropped first;
	// setExchange then does nothing and no swap crosses the board.
	if (currentX == BODY_W - 1 || currentY == BODY_H - 1) {
		isSelected = false;
	}
	// The increment runs before the modulo, so the last cell becomes 0; the left and up moves add
	// the size before the modulo, so 0 becomes the last cell.
	currentX = ++currentX % BODY_W;
	currentY = ++currentY % BODY_H;
	setExchange();
 }
// 左下
    private void moveLeftDown() {
        if (currentX == 0 || currentY == BODY_H - 1) {
            isSelected = false;
        }
        // Adding BODY_W before the modulo keeps the result non-negative: from column 0, (-1+8)%8 =
        // 7.
        currentX = (--currentX+BODY_W) % BODY_W;
        currentY = ++currentY % BODY_H;
        setExchange();
     }
    /**
 	 *	右上 
 	 */
    private void moveRightUp() {
    if (currentY == 0 || currentX == BODY_W - 1) {
        isSelected = false;
    }
    currentX = ++currentX % BODY_W;
    currentY = (--currentY+BODY_H) % BODY_H;
    setExchange();
    }
   // 左上
    private void moveLeftUp() {
    // Either edge wraps here, so either one cancels the selection.
    if (currentX == 0 || currentY == 0) {
        isSelected = false;
    }
    currentX = (--currentX+BODY_W) % BODY_W;
    currentY = (--currentY+BODY_H) % BODY_H;
    setExchange();
   }
   /**
	 *	上方 
	 */
  private void moveUp() {
  if (currentY == 0) {
      isSelected = false;
  }
  currentY = (--currentY+BODY_H) % BODY_H;
  setExchange();
 }
   /**
	 *	下方 
	 */
 private void moveDown() {
	if (currentY == BODY_H - 1) {
        isSelected = false;
    }
	currentY = ++currentY % BODY_H;
	setExchange();
 }
   /**
	 *	左方 
	 */
 private void moveLeft() {
	 if (currentX == 0) {
		 isSelected = false;
	 }
	 currentX = (--currentX+BODY_W) % BODY_W;
	 setExchange();
 }
   /**
	 *	右方 
	 */
 private void moveRight() {
        if (currentX == BODY_W - 1) {
            isSelected = false;
        }	
        currentX = ++currentX % BODY_W;
        setExchange();
 }


/**
 * Each cleared cell adds this many particles, all in the block's colour.
 */
private static final int PARTICLES_PER_BLOCK = 8;

    /**
     * 画数字
     */
    private void paintNumber(Canvas canvas, int num, int x, int y , int w, int h) {
        // The digits come from the absolute value, so a negative number is drawn without a sign.
        String tmpStr = Math.abs(num) + "";
        for (int i = 0; i < tmpStr.length(); i++) {
            canvas.save();
            // Each digit gets a w-by-h window at x + i*w; the strip is drawn shifted left by
            // digit*w so that digit's glyph lands in the window. Example: for 305 with w 20 and x
            // 100, digit 5 at i=2 draws the strip at (2-5)*20+100 = 40, putting glyph 5 at
            // 140..160.
            canvas.clipRect(i*w+x, y, (i+1)*w+x, y+h);
             canvas.drawBitmap(imgNum01, (i -Integer.parseInt(tmpStr.charAt(i)+"") )*w+x, y, paint);
             canvas.restore();
        }

    }


    @Override
    public void run() {
        // One tick: advance the game, count the timer down by 5, repaint and reschedule.
        logic();
        timeRemaining -= 5;
        // Resetting the timer at once keeps the dialog from opening again on the next tick.
        if (timeRemaining <= 0) {
            gameState = 3;
            timeRemaining = 9000;
            new AlertDialog.Builder(context).setMessage("Your score:" + iDisScore).setIcon(R.drawable.icon).
                    setTitle("Game Over").setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK resets the score, empties the whole board and clear grid, and returns to
                    // play.
                    timeRemaining = 9000;
                    iDisScore = 0; gameScore=0;
                    gameState = ST_PLAYING;
                    for (int i = 0;i < BODY_W; i++)
                    for (int j = 0; j < BODY_H; j++) {
                    	clear[i][j]=body[i][j] = 0;
                    }
                    // Starting a flash with an empty board makes logic call doDown after
                    // clearFrameMax ticks, which refills the board one row per fall step.
                    isClear = true;
                }
            }).show();
        }
        invalidate();
        // postDelayed runs the next tick on the view's UI thread, so logic, drawing and input
        // handling all run on the same thread.
        postDelayed(this, delay);
    }
}
