/*
 * A circular temperature dial view that draws a colored tick tape, a glowing halo, a center button
 * bitmap and a white pointer, and turns touches into climate commands. Touches on the ring are
 * converted by update into a step index, which a spring animates toward and which maps to a
 * temperature as index/4+58; lifting the finger commits that temperature through setHLTemp.
 * Touches inside the center act as up (upper half) and down (lower half) buttons that call
 * HvacManager and record analytics on release. The spring's listener copies its value into
 * currentAngle, which only the end-stop checks read. One shared Paint carries state from one draw
 * step to the next.
 */
package hmi.hvac;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.analytics.ClimateEvents;
import app.remote.AppServiceLocator;
import app.audio.HvacManager;
import com.acura.cv.cabincontrol.R;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

public class Knob extends View{


    /**
     * Latest spring value in radians, copied by the spring listener and set by reset; the end-stop
     * windows in setUpdatedUi and setHLTemp compare against it, and after a wrap adjustment in
     * syncDialAngle it can lie outside [0, 2π).
     */
    private transient double currentAngle;
    /**
     * Geometry computed in onLayout; tickEndX and tickEndY are scratch outer endpoints reused by
     * indicator.
     */
    private transient float tickEndX =0,tickEndY =0,radius,innerRadius,centerX,centerY;
    /**
     * Length multipliers for the five highlighted pointer segments, symmetric so the middle one
     * (1.10) reaches farthest past the rim; resetTouchState rewrites the same values.
     */
    private final float[] scales =new float[]{(float)1.06,(float)1.08,(float)1.10,(float)1.08,(float)1.06};
    private transient Paint paint;
    private transient Context context;

    /**
     * Index before the latest update, used to reject full-range jumps when wrapAround is off.
     */
    private transient int previousIndex;

    /**
     * Fourteen ARGB tape and halo colors, chosen by colorOfHighLight as index/8 and clamped to the
     * last entry.
     */
    private int color[]=new int[]{0xff528FFB,0xff5D8AEE,0xff6A81DD,0xff747FD5,0xff7E75C1,
                    0xff9271B4,0xffA3659B,0xffB16292,0xffBF6299,0xffCF4F67,
            0xffD15068,0xffDB4857,0xffED444C,0xffF23D3D};

    /**
     * Index that reset() starts at; can be overridden from the style attributes.
     */
    private int lowState=0;
    /**
     * Number of steps on the dial; getAngleForIndex and update bail out for 1 or less, and
     * wrappedIndex divides by it, so it must not be zero.
     */
    private int tick=6;
    private float sweepAngle = 0.35f;
    private HvacManager tempController;
    /**
     * Spring whose value is a dial angle in radians; created in initPaint, which must run before
     * listenets and reset use it.
     */
    private Spring dialController;
    private final int stepsPerTick=2;
    /**
     * Fraction of radius used for innerRadius, which sizes the center bitmap and every hit-test
     * distance.
     */
    private float innerRadiusRatio = 0.8f;
    /**
     * The view's own enabled flag: the touch listener ignores every event while it is false.
     */
    private boolean enabled = true;
    /**
     * stateIndex is the raw step from the last update or setActualState; wrappedIndex is that step
     * folded into [0, tick) by wrappedIndex().
     */
    private int stateIndex = lowState,wrappedIndex =stateIndex;
    /**
     * Passed to syncDial: true animates the spring to the new angle, false jumps it there.
     */
    private boolean direction=true;
    /**
     * Always 1, since readStyleAttributes forces it; only mode 1 handles touches.
     */
    private int touchMode=1;
    /**
     * When true, syncDialAngle takes the shorter way around and update allows jumps from one end
     * of the range to the other.
     */
    private boolean wrapAround = true;
    /**
     * Range ends in degrees, converted to radians where used; the defaults span about 305 degrees.
     */
    private float endAngle=512.49805f,startAngle=207.50197f;
    private SunshadeListener callback;
    /**
     * Fraction of radius by which the pointer starts inside the rim.
     */
    private float tickDistance=0.11f;
    /**
     * Set while a finger is on the ring; it switches the tape to full alpha and the pointer to its
     * five-segment form.
     */
    private boolean highlight=false;
    /**
     * Touches are ignored until setInteractive(true) is called; defaults to false.
     */
    private boolean interactive;
    /**
     * Lowest numeric temperature reportTempChange labels before switching to the low-end text.
     */
    private final int lowValue=58;
    private final int max=255;
    /**
     * True from the first ring DOWN or MOVE until the commit in resetTouchState.
     */
    private boolean isDraging=false;
    /**
     * Center button state: 0 idle, 1 up pressed (red bitmap), 2 down pressed (blue bitmap).
     */
    private int dialState=0;

    public Knob(Context context) {
        super(context);
        init(null);
    }

    public Knob(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public Knob(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Order matters: context must be set before readStyleAttributes reads it, and initPaint
     * creates the spring that listenets and reset then use.
     */
    private void init(AttributeSet attrs) {
        context = getContext();
        tempController = AppServiceLocator.getInstance().getClimateController();
        readStyleAttributes(attrs);
        initPaint();

        listenets();

        reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        wrappedIndex();

        // Later draws paint over earlier ones, so the center bitmap covers the middle and the
        // pointer ends up on top.
        centerHalo(canvas);
        drawTape(canvas);
        drawCenter(canvas);
        indicator(canvas);
    }

    private void centerHalo(Canvas canvas) {
        // Halo color follows the raw stateIndex, e.g. stateIndex 50 picks color[6].
        paint.setColor(color[colorOfHighLight(stateIndex)]);
        paint.setShadowLayer(23, 0, 0, color[colorOfHighLight(stateIndex)]);
        paint.setAlpha(max);
        paint.setStrokeWidth(5);

        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, innerRadius+100, paint);// outer halo of center

        // Clears the shadow because paint is shared and the following draws would otherwise
        // inherit the glow.
        paint.setShadowLayer(0, 0, 0, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Brings any finite angle into [0, 2π) by whole turns, e.g. -0.48 becomes 5.80.
     */
    private double normalizeAngle(double angle) {
        while (angle < 0) {
            angle += 2 * Math.PI;
        }
        while (angle >= 2 * Math.PI) {
            angle -= 2 * Math.PI;
        }
        return angle;
    }

    /**
     * Maps a step index to a drawing angle where x uses sin and y uses cos, so 0 points below the
     * center and larger indices give smaller angles. With the defaults (tick 6, 207.50197° to
     * 512.49805°) the range is about 5.323 rad, and the step of 1.065 exceeds the 0.960 rad gap,
     * so spacing becomes 5.323/6 = 0.887; index 0 lands at π − 3.622 = −0.480, normalized to
     * 5.803.
     */
    private double getAngleForIndex(int index) {
        final double startAngle = Math.toRadians(this.startAngle);
        final double endAngle = Math.toRadians(this.endAngle-0.0001);
        final double delta = endAngle - startAngle;
        // With one tick or fewer, step would divide by zero, so every index maps to angle 0.
        if (tick<=1) return 0;
        final double step = delta / (tick-1);
        final double finalPosition = Math.PI * 2 - delta < step? delta/tick: step;
        final double targetAngle = Math.PI - startAngle - finalPosition * index;
        final double actualTargetAngle = normalizeAngle(targetAngle);

        return actualTargetAngle;
    }

    /**
     * Converts an atan2 touch angle into stateIndex: the angle is shifted a quarter turn,
     * normalized and lifted above start, and end is lifted above start too. With the defaults,
     * theta 0 gives π/2, which is lifted to 7.854; then (7.854 − 3.622) / 0.887 = 4.77, so
     * stateIndex becomes 4.
     */
    private void update(double angle,boolean direction){
        // Returning here leaves stateIndex and the spring unchanged.
        if (tick<=1) return;
        previousIndex = stateIndex;
        final double startAngle = Math.toRadians(this.startAngle);
        final double endAngle = Math.toRadians(this.endAngle-0.0001);
        final double range = endAngle - startAngle;
        double step = range / (tick-1);

        // When the gap across the wrap is smaller than one step, spacing shrinks to range/tick;
        // getAngleForIndex applies the same rule, so indices and angles agree.
        if (Math.PI * 2 - range < step) {
            step = range / tick;
        }

        final double start = (float) normalizeAngle(startAngle);
        double end = endAngle;
        angle = normalizeAngle(angle + Math.PI / 2);

        while (end < start) {
            end += Math.PI * 2;
        }

        while (angle < start) {
            angle += Math.PI * 2;
        }

        // past the end: snap to the start if it is closer, otherwise stay at the end
        if (angle > end) {
            // Compares the distance past end with the distance forward to start across the wrap;
            // when start is nearer the index becomes 0, otherwise end is kept and the index is
            // range/step, which is tick−1, or tick with the smaller step, where wrappedIndex folds
            // it to 0.
            if (angle - end > start - angle + Math.PI * 2) {
                end = start;
            }
        } else {
            end = angle;
        }

        // Truncating division, so a touch anywhere within a step's span selects that step.
        stateIndex = (int) ((end - start) / step);
        
        // ignore a jump across the whole range when not wrapping around
        if (!wrapAround && Math.abs(stateIndex-previousIndex)==tick-1) {
            // With tick 6, for example, a move from 0 to 5 or from 5 to 0 is reverted.
            stateIndex = previousIndex;
        }

        wrappedIndex();

        syncDial(direction);
    }

    private void initPaint() {
        // One anti-aliased Paint is reused by every draw method, and each sets the color, width,
        // alpha and shadow it needs.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.SQUARE);

        dialController=SpringSystem.create().createSpring();
        // Overshoot is not clamped, so the spring can swing past its target before settling.
        dialController.setOvershootClampingEnabled(false);
    }

    /**
     * Integer division by 8 picks a color, e.g. index 50 gives 6; results above 13 (index 112 and
     * up) or below 0 (index −8 and below) fall back to 13.
     */
    private int colorOfHighLight(int index) {
        int selectedColor=index/8;
        if(selectedColor>13 || selectedColor<0) {
            selectedColor = 13;
        }
        return selectedColor;
    }

    /**
     * true animates from the spring's present value via syncDialAngle; false sets the spring
     * straight to the target angle with no animation.
     */
    private void syncDial(boolean directionArg) {
        if (directionArg) {
            syncDialAngle();
        } else {
            final double targetAngle=getAngleForIndex(wrappedIndex);
            dialController.setCurrentValue(targetAngle);
        }

        postInvalidate();
    }

    /**
     * Draws tick−1 radial strokes from 0.8·radius to radius, one per index, each colored by its
     * index/8.
     */
    private void drawTape(Canvas canvas){

        boolean flag=true;
        for(int i=0;i<tick-1;i++){
            paint.setStrokeWidth(5);
            final double targetAngle=getAngleForIndex(i);

            final float startX = centerX + (float) (radius * Math.sin(targetAngle) * 0.8);
            final float startY = centerY + (float) (radius * Math.cos(targetAngle) * 0.8);
            final float stopX  = centerX + (float) ((radius * 1) * Math.sin(targetAngle));
            final float stopY  = centerY + (float) ((radius * 1) * Math.cos(targetAngle));
            
            if(flag){ flag=isSegmentVisible(startX, stopX, startY, stopY); }
            // Only indices 0 to 115 are drawn.
            if(i>=0 && i<=115){
                paint.setColor(color[colorOfHighLight(i)]);

                // While dragging, the tape is fully opaque; otherwise alpha 180 dims it.
                if(highlight){
                    paint.setShadowLayer(45, 0, 0, 0);
                    paint.setAlpha(max);
                }else{
                    paint.setShadowLayer(0, 0, 0, 0);
                    paint.setAlpha(180);
                }

                canvas.drawLine(startX, startY, stopX, stopY, paint);
            }
        }
    }

    /**
     * Draws the white pointer at wrappedIndex. While highlighted it draws five strokes for indices
     * wrappedIndex−1 to wrappedIndex+3, with widths 5, 10, 15, 10 and 5 and lengths from scales;
     * otherwise it draws a single 10px stroke from (1−tickDistance)·radius to the rim.
     */
    private void indicator(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(10);

        if (highlight) {
            int i = wrappedIndex - 1;

            for (int seg = 0; seg < 5 ; seg++) {
                wrappedIndex();

                // getAngleForIndex normalizes its result, so index −1 still gives a valid angle.
                final double ta = getAngleForIndex(i);
                final float sX = centerX + (float) ((radius * (1-tickDistance)) * Math.sin(ta));
                final float sY = centerY + (float) ((radius * (1-tickDistance)) * Math.cos(ta));

                switch (seg) {
                    case 0:
                    case 4:
                        tickEndX = centerX + (float) (radius* Math.sin(ta))*scales[0];
                        tickEndY = centerY + (float) (radius* Math.cos(ta))*scales[0];
                        paint.setStrokeWidth(5);
                        break;

                    case 1:
                    case 3:
                        tickEndX = centerX + (float) (radius *Math.sin(ta))*scales[1];
                        tickEndY = centerY + (float) (radius*Math.cos(ta))*scales[1];
                        paint.setStrokeWidth(10);
                        break;

                    case 2:
                        tickEndX = centerX + (float) (radius *Math.sin(ta))*scales[2];
                        tickEndY = centerY + (float) (radius*Math.cos(ta))*scales[2];
                        paint.setStrokeWidth(15);
                        break;
                }

                // stop at the first segment outside the visible arc
                if(!(ta >= 0.37 && ta <= 5.85)){
                    return;
                }
                canvas.drawLine(sX, sY, tickEndX, tickEndY, paint);
                i++;
            }
            return;
        }

        wrappedIndex();

        final double targetAngle=getAngleForIndex(wrappedIndex);

        final float startX = centerX + (float) ((radius * (1-tickDistance)) * Math.sin(targetAngle));
        final float startY = centerY + (float) ((radius * (1-tickDistance)) * Math.cos(targetAngle));
        final float stopX = centerX + (float) (radius  * Math.sin(targetAngle));
        final float stopY = centerY + (float) (radius * Math.cos(targetAngle));

        paint.setStrokeWidth(10);
        // The single pointer is drawn only when its angle is within this window.
        if(targetAngle>=0.44 && targetAngle<=5.85){
            canvas.drawLine(startX, startY, stopX, stopY, paint);
        }
    }

    /**
     * Puts the dial at lowState with the spring set directly to that angle, so no animation runs
     * at startup.
     */
    private void reset() {
        stateIndex = lowState;
        previousIndex=lowState;

        wrappedIndex();

        this.currentAngle = getAngleForIndex(stateIndex);
        this.dialController.setCurrentValue(currentAngle);
    }


    /**
     * Attributes are read by their position in R.styleable.Knob; with no AttributeSet every field
     * keeps its default, and touchMode is never read.
     */
    private void readStyleAttributes(AttributeSet attrs) {
        if (attrs==null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Knob);
        tick = a.getInt(8, tick);
        lowState = a.getInt(1, lowState);
        sweepAngle = a.getFloat(4, sweepAngle);
        innerRadiusRatio = a.getFloat(5, innerRadiusRatio);
        direction = a.getBoolean(0, direction);
        touchMode = 1;
        wrapAround = a.getBoolean(3, wrapAround);
        startAngle = a.getFloat(7, startAngle);
        endAngle = a.getFloat(6, endAngle);
        tickDistance = a.getFloat(9, tickDistance);
        enabled = a.getBoolean(2, enabled);
        // recycle returns the TypedArray to the framework, so it must not be used afterwards.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // UNSPECIFIED or AT_MOST sizes become exactly 50dp wide and 30dp high, converted with the
        // system display metrics; EXACTLY specs pass through unchanged.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heighthMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        final Resources r = Resources.getSystem();

        if (widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST) {
            widthMeasureSpec=MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics()), MeasureSpec.EXACTLY);
        }

        if (heighthMode == MeasureSpec.UNSPECIFIED || heighthMode == MeasureSpec.AT_MOST) {
            heightMeasureSpec=MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, r.getDisplayMetrics()), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final int w = getWidth();
        final int h = getHeight();

        // The dial takes 30% of the shorter side, e.g. a 300×200 view gives radius 60, innerRadius
        // 48 at ratio 0.8 and center (150, 100); w/2 is integer division, so an odd width rounds
        // the center down.
        this.radius = Math.min(w, h)*.3f;
        this.innerRadius = radius * innerRadiusRatio;
        this.centerX = w/2;
        this.centerY = h/2;
    }

    /**
     * Unit suffix for analytics labels: "C" when the controller's getRecirculation() returns 2,
     * and "F" otherwise.
     */
    public String getTempUnitStr(){
        String unit = "F";
        if (tempController.getRecirculation() == 2) {
            unit = "C";
        }
        return unit;
    }

    // true when the point is not within the ring around the center dial
    private boolean isOutsideRing(int x, int y){
        // Both bounds are exclusive; with innerRadius 48 the ring runs from 38.4 to 163 pixels.
        float dist=(float)Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
        if(dist < innerRadius+115 && dist > innerRadius*.8f) {
            return false;
        }
        return true;
    }

    /**
     * Reports a position to the callback, which must be set through setCallback before any ring
     * drag: 2 inside the first end-stop window (which also turns on highlight), 1 inside the
     * second, otherwise the value passed in.
     */
    private void setUpdatedUi(int stateIndex) {

        // angles of the low and high end stops
        if (currentAngle > 5.7100016726139575 && currentAngle < 5.843185408103083) {
            callback.setSunshadePosition(2);
            highlight = true;
        } else if (currentAngle > 0.4700016726139571 && currentAngle < 0.5925787805666691) {
            callback.setSunshadePosition(1);
        } else {
            callback.setSunshadePosition(stateIndex);
        }
    }

    /**
     * TempFragment is stored as a SunshadeListener, so it must implement that interface.
     */
    public void setCallback(TempFragment callback) {
        this.callback = callback;
    }

    /**
     * Floor modulo: with tick 6, stateIndex −1 gives 5 and 7 gives 1.
     */
    private void wrappedIndex() {
        wrappedIndex=stateIndex % tick;
        if (wrappedIndex<0) wrappedIndex+=tick;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        invalidate();
    }

    // every segment is treated as visible
    private boolean isSegmentVisible(float startX, float stopX, float startY, float stopY) {


        return true;
    }

    // registers the click, touch and dial listeners
    private void listenets() {

        setOnClickListener(new OnClickListener(){

            public void onClick(View v) {
                if(!enabled) {
                }
            }
        });

        // Touches are routed by distance from the center: beyond innerRadius+115 releases
        // everything, within innerRadius·0.8 acts as up and down buttons, and the band between
        // drags the dial.
        setOnTouchListener(new OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                if(!enabled) return false;

                final int action=event.getAction();

                if(!interactive)
                    return false;
                final int x=(int)event.getX();
                final int y=(int)event.getY();

                final double touchDistanceToCenter=(float)Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));

                if(touchDistanceToCenter > innerRadius+115){
                    // touch left the knob: release the buttons and apply a pending drag
                    highlight=false;
                    tempController.sendFanAutocontrol(false);
                    tempController.sendRearLock(false);
                    dialState =0;

                    // Leaving the knob during a drag commits the temperature reached so far
                    // through resetTouchState.
                    if(isDraging){
                        isDraging=false;
                        resetTouchState();
                    }

                    postInvalidate();

                    return true;
                }

                if(touchMode==1){

                    // isOutsideRing is true here only below innerRadius·0.8, so this is the center
                    // button area.
                    if(isOutsideRing(x,y) && touchDistanceToCenter < innerRadius+115){
                        // touch on the center dial: upper half raises, lower half lowers
                        highlight=false;

                        // A drag that slides into the center is committed, and the touch is not
                        // treated as a button press.
                        if(isDraging){
                            isDraging=false;
                            resetTouchState();
                            return true;
                        }

                        if(event.getY() < centerY){
                            setTempUp(event);
                            return true;
                        }
                        // A touch exactly on centerY presses neither button.
                        if(event.getY() > centerY){
                            setTempDown(event);
                        }
                        return true;
                    }

                    highlight=true;
                    dialState =0;

                    // Any ring touch releases both center buttons.
                    tempController.sendFanAutocontrol(false);
                    tempController.sendRearLock(false);

                    postInvalidate();

                    // Only DOWN and MOVE change the index; UP commits through resetTouchState, and
                    // any other action, such as CANCEL, returns false without committing.
                    if(action!=MotionEvent.ACTION_DOWN && action!=MotionEvent.ACTION_MOVE){
                        if(action==MotionEvent.ACTION_UP) {
                            resetTouchState();
                            return true;
                        }
                        return false;
                    }

                    isDraging=true;
                    // atan2 in screen coordinates with y growing downwards, so 0 points right and
                    // π/2 straight down.
                    final double theta = Math.atan2(y - centerY, x - centerX);

                    // ignore the gap at the bottom of the dial
                    if(theta>1.086162294106316 && theta<2.015113681381852){
                        highlight=false;
                        return true;
                    }

                    // update immediately
                    update(theta, direction);

                    // Four steps per degree starting from 58, e.g. wrappedIndex 20 gives 63;
                    // resetTouchState commits with the same formula.
                    final int i = wrappedIndex / 4 + 58;
                    setUpdatedUi(i);
                    return true;
                }

                return false;
            }
        });

        //register for event
        dialController.addListener(new SimpleSpringListener(){
            // Every spring step updates currentAngle and schedules a redraw; the listener is added
            // once, during init.
            public void onSpringUpdate(Spring event) {
                currentAngle=event.getCurrentValue();
                postInvalidate();
            }
        });

    }

    /**
     * Commits a temperature: inside the first end-stop window it sends 57.0 with the low label,
     * inside the second it sends 87.0 with the high label, and otherwise it sends i and labels it
     * with the unit appended; the label then goes to analytics.
     */
    private void setHLTemp(int i) {
        String msg;
        if (currentAngle > 5.7100016726139575 && currentAngle < 5.843185408103083) {
            tempController.sendTemperature(57.0);
            msg = getResources().getString(R.string.hvac_low_temp);
        } else if (currentAngle > 0.4700016726139571 && currentAngle < 0.5925787805666691) {
            tempController.sendTemperature(87.0);
            msg = getResources().getString(R.string.hvac_high_temp);
        } else {
            tempController.sendTemperature((double) i);
            msg = i + getTempUnitStr();
        }
        ClimateEvents.trackTemperature(msg);
    }

    /**
     * Down button: DOWN sets the rear-lock flag true and shows the blue bitmap; UP clears both and
     * records a one-step decrease, while MOVE changes nothing.
     */
    private void setTempDown(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            tempController.sendRearLock(true);
            dialState =2;
            postInvalidate();
        }
        if(event.getAction() == MotionEvent.ACTION_UP){
            tempController.sendRearLock(false);
            dialState =0;
            postInvalidate();

            reportTempChange(false);
        }
    }

    /**
     * Builds only the analytics label for the value one step away from the controller's current
     * temperature and sends nothing to the controller; the value is a double, so 70 increased
     * reads "71.0F".
     */
    private void reportTempChange(boolean isIncrease) {
        StringBuilder sb = new StringBuilder();
        Resources res = getResources();

        double temp = tempController.getTemperature();
        Log.e("knob", "sendTempChangeAnalyticsEvent: "+temp);

        // 1 and 2 stand for the high and low end states
        if (isIncrease) {

            if (temp == 1) {
                sb.append(res.getString(R.string.hvac_high_temp));
            } else if (temp == 2) {
                // Stepping up from the low end gives the first numeric value, 58.
                sb.append(58.0).append(getTempUnitStr());
            } else {
                temp = temp + 1;
                // Above 86 the high-end label replaces the number.
                if (temp > 86) {
                    sb.append(res.getString(R.string.hvac_high_temp));
                } else {
                    sb.append(temp).append(getTempUnitStr());
                }
            }

        } else if (!isIncrease) {

            if (temp == 2) {
                sb.append(res.getString(R.string.hvac_low_temp));
            } else if (temp == 1) {
                // Stepping down from the high end gives 86.
                sb.append(86.0).append(getTempUnitStr());
            } else {
                temp = temp - 1;
                // Below lowValue (58) the low-end label is used.
                if (temp < lowValue) {
                    sb.append(res.getString(R.string.hvac_low_temp));
                } else {
                    sb.append(temp).append(getTempUnitStr());
                }
            }

        }

        ClimateEvents.trackTemperature(sb.toString());
    }

    /**
     * Up button: mirrors setTempDown, using the fan flag and the red bitmap and recording an
     * increase on UP.
     */
    private void setTempUp(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            tempController.sendFanAutocontrol(true);
            dialState =1;
            postInvalidate();
        }

        if(event.getAction() == MotionEvent.ACTION_UP){
            tempController.sendFanAutocontrol(false);
            dialState =0;
            postInvalidate();

            reportTempChange(true);
        }
    }

    /**
     * Decodes the bitmap for dialState on every draw and scales it to a square of twice
     * innerRadius; the offsets dim/2.15 and dim/2.2 are smaller than dim/2 (dim 96 gives 44 and 43
     * instead of 48), so the image sits slightly right of and below center.
     */
    private void drawCenter(Canvas canvas) {
        double dim = innerRadius * 2;
        Bitmap bitmap;

        if(dialState == 1){
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.center_dial_red);
        }else if (dialState == 2){
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.center_dial_blue);
        }else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.center_dial);
        }
        paint.setAlpha(max);
        final Bitmap scaled = scaleBitmap(bitmap, (int)dim, (int)dim);
        canvas.drawBitmap(scaled, centerX-(int)(dim/2.15),centerY-(int)(dim/2.2),paint);
        bitmap.recycle();
    }

    /**
     * Scales each axis separately, so the result takes the wanted size whatever the source's
     * aspect ratio, e.g. 200×200 to 96×96 is a factor of 0.48; filtering is on and the source is
     * recycled, so callers must not use it afterwards.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) wantedWidth / width, (float) wantedHeight / height);
        Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, width,
                height, matrix, true);
        bitmap.recycle();
        return b2;
    }

    /**
     * Ends a drag: clears the drag and highlight flags, restores the segment scales and commits
     * wrappedIndex/4+58 through setHLTemp.
     */
    private void resetTouchState() {
        isDraging=false;
        highlight=false;
        scales[0] = (float) 1.06;
        scales[1] = (float) 1.08;
        scales[2] = (float) 1.10;
        scales[3] = (float) 1.08;
        scales[4] = (float) 1.06;

        final int i = (wrappedIndex / 4)+58;
        setHLTemp(i);
    }

    /**
     * Animates the spring from its present value, normalized, to the angle for wrappedIndex. With
     * wrapAround, the target is shifted by a full turn when the gap exceeds π, so the spring takes
     * the short way: going from 6.0 to 0.3 becomes a move to 6.583, which is 0.583 rad forward.
     */
    private void syncDialAngle(){
        final double from = normalizeAngle(dialController.getCurrentValue());
        final double to = getAngleForIndex(wrappedIndex);
        double adjustedTo  = to;
        double adjustedFrom= from;

        if (wrapAround) {
            if (adjustedFrom > adjustedTo && adjustedFrom - adjustedTo > Math.PI) {
                adjustedTo += 2 * Math.PI;
            } else if (adjustedFrom < adjustedTo && adjustedTo - adjustedFrom > Math.PI) {
                adjustedTo -= 2 * Math.PI;
            }
        }

        // The normalized start is set first so that the spring's value and the adjusted target lie
        // on the same turn.
        dialController.setCurrentValue(adjustedFrom);
        dialController.setEndValue(adjustedTo);
    }

    /**
     * Inverse of the index/4+58 mapping, e.g. 63 gives stateIndex 20; only wrappedIndex and a
     * redraw follow, and neither the spring nor currentAngle moves here.
     */
    public void setActualState(int temperature){

        stateIndex=(temperature-58)*4;
        // temperatures 2 and 1 stand for the low and high end states
        if(stateIndex==-224){
            // 2 gives −224 and becomes index 0; 1 gives −228 and becomes 115.
            stateIndex=0;
        }else if(stateIndex==-228){
            stateIndex=115;
        }

        wrappedIndex();
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stores the flag that the touch listener checks and re-syncs the dial using the direction
        // setting; the View's own enabled state is not changed here.
        this.enabled=enabled;
        syncDial(direction);
    }
}
