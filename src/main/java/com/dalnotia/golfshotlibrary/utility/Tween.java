/*
 * Animates a double from a start value to an end value over a duration in seconds, shaped by one
 * of many easing curves. A start call records the uptime clock and posts this Runnable to a
 * Handler. Each run call then measures elapsed time, computes value, calls the onValueChanged hook
 * and reposts itself until the duration is reached. The static ease method maps a tween type to a
 * curve helper; each helper takes a current time, a beginning value, a change amount and a total
 * duration. The start methods and run share the animation fields, and all of it runs on the
 * Handler's thread.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.os.Handler;
import android.os.SystemClock;

/**
 * A subclass overrides onValueChanged to receive each new value, and the getters expose the state
 * that the loop last wrote.
 */
public class Tween implements Runnable {

	/**
	 * In ease, EASE_IN selects the same curve as EASE_IN_QUAD, and EASE_OUT the same curve as
	 * EASE_OUT_QUAD.
	 */
	public enum TweenType {
		LINEAR,
		EASE_IN,
		EASE_IN_QUAD,
		EASE_OUT,
		EASE_OUT_QUAD,
		EASE_IN_OUT_QUAD,
		EASE_IN_CUBIC,
		EASE_OUT_CUBIC,
		EASE_IN_OUT_CUBIC,
		EASE_IN_QUART,
		EASE_OUT_QUART,
		EASE_IN_OUT_QUART,
		EASE_IN_QUINT,
		EASE_OUT_QUINT,
		EASE_IN_OUT_QUINT,
		EASE_IN_SINE,
		EASE_OUT_SINE,
		EASE_IN_OUT_SINE,
		EASE_IN_EXPO,
		EASE_OUT_EXPO,
		EASE_IN_OUT_EXPO,
		EASE_IN_CIRC,
		EASE_OUT_CIRC,
		EASE_IN_OUT_CIRC,
		EASE_IN_ELASTIC,
		EASE_OUT_ELASTIC,
		EASE_IN_OUT_ELASTIC,
		EASE_IN_BACK,
		EASE_OUT_BACK,
		EASE_IN_OUT_BACK,
		EASE_IN_BOUNCE,
		EASE_OUT_BOUNCE,
		EASE_IN_OUT_BOUNCE
	};
	
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that
	 * constructs the Tween. That thread must have a Looper, and run and onValueChanged execute on
	 * it.
	 */
	Handler handler;
	
    TweenType tweenType;
    double startValue;
    double endValue;
    /**
     * Seconds. start clamps negative values to zero, and a zero duration makes the first run jump
     * straight to endValue without calling ease.
     */
    double duration;
    /**
     * Seconds since startClock. run clamps it so it never exceeds duration.
     */
    double elapsed;
    /**
     * Uptime at start in seconds, so time spent in deep sleep does not count toward elapsed.
     */
    double startClock;

    /**
     * Written only by run, so after start it keeps its old value until the first posted run
     * executes.
     */
    double value;
    boolean running;
    /**
     * Set once elapsed equals duration. Exact equality holds because run assigns duration to
     * elapsed when elapsed reaches or passes it.
     */
    boolean completed;

    public Tween() {
        handler = new Handler();
    }

    /**
     * Only clears the flag. A run that is already posted still executes but does nothing and does
     * not repost, so the loop ends without another onValueChanged call, and value and elapsed keep
     * their last values.
     */
    public void stop() {
        running = false;
    }

    /**
     * Defaults to a linear curve from 0 to 1 over one second.
     */
    public void start() {
        start(TweenType.LINEAR, 0, 1, 1);
    }

    public void start(TweenType type) {
        start(type, 0, 1, 1);
    }

    public void start(double duration) {
        start(TweenType.LINEAR, 0, 1, duration);
    }

    public void start(TweenType type, double duration) {
        start(type, 0, 1, duration);
    }

	/**
	 * The full form. The shorter overloads fill in 0 and 1 as the range and one second as the
	 * duration where those are not given.
	 */
	public void start(TweenType type, double start, double end, double duration) {
        stop();
        // Stopping and removing pending callbacks first means that restarting a running tween
        // never leaves two chains of this Runnable posting at once.
        handler.removeCallbacks(this);
        // Clamping makes getDuration and getElapsed report 0 rather than a negative number. The
        // first run still ends immediately at endValue.
        if (duration < 0) {
            duration = 0;
        }
        tweenType = type;
        this.duration = duration;
        startValue = start;
        endValue = end;
        elapsed = 0;
        completed = false;
        startClock = (double)SystemClock.uptimeMillis() / 1000.0;
        running = true;
        // The first value is computed later, when the looper reaches this post, not inside start.
        handler.post(this);
    }

    public double getDuration() {
        return duration;
    }

    public double getElapsed() {
        return elapsed;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isRunning() {
        return running;
    }

    public double getValue() {
        return value;
    }

    /**
     * Dispatches type to a curve helper. The third argument fills each helper's change slot, so it
     * acts as an end value only when start is 0. run calls it that way, with 0 and 1, to get a
     * fraction. Example: EASE_IN_QUAD, time 1, start 0, end 1, duration 2 gives (1/2)² = 0.25. A
     * null type throws NullPointerException at the switch.
     */
    public static double ease(TweenType type, double time, double start, double end, double duration) {
        double result;
        switch (type) {
            case LINEAR:
                result = linearTween(time, start, end, duration);
                break;
            case EASE_IN:
                result = easeInQuad(time, start, end, duration);
                break;
            case EASE_IN_QUAD:
                result = easeInQuad(time, start, end, duration);
                break;
            case EASE_OUT:
                result = easeOutQuad(time, start, end, duration);
                break;
            case EASE_OUT_QUAD:
                result = easeOutQuad(time, start, end, duration);
                break;
            case EASE_IN_OUT_QUAD:
                result = easeInOutQuad(time, start, end, duration);
                break;
            case EASE_IN_CUBIC:
                result = easeInCubic(time, start, end, duration);
                break;
            case EASE_OUT_CUBIC:
                result = easeOutCubic(time, start, end, duration);
                break;
            case EASE_IN_OUT_CUBIC:
                result = easeInOutCubic(time, start, end, duration);
                break;
            case EASE_IN_QUART:
                result = easeInQuart(time, start, end, duration);
                break;
            case EASE_OUT_QUART:
                result = easeoutQuart(time, start, end, duration);
                break;
            case EASE_IN_OUT_QUART:
                result = easeInOutQuart(time, start, end, duration);
                break;
            case EASE_IN_QUINT:
                result = easeInQuint(time, start, end, duration);
                break;
            case EASE_OUT_QUINT:
                result = easeOutQuint(time, start, end, duration);
                break;
            case EASE_IN_OUT_QUINT:
                result = easeInOutQuint(time, start, end, duration);
                break;
            case EASE_IN_SINE:
                result = easeInSine(time, start, end, duration);
                break;
            case EASE_OUT_SINE:
                result = easeOutSine(time, start, end, duration);
                break;
            case EASE_IN_OUT_SINE:
                result = easeInOutSine(time, start, end, duration);
                break;
            case EASE_IN_EXPO:
                result = easeInExpo(time, start, end, duration);
                break;
            case EASE_OUT_EXPO:
                result = easeOutExpo(time, start, end, duration);
                break;
            case EASE_IN_OUT_EXPO:
                result = easeInOutExpo(time, start, end, duration);
                break;
            case EASE_IN_CIRC:
                result = easeInCirc(time, start, end, duration);
                break;
            case EASE_OUT_CIRC:
                result = easeOutCirc(time, start, end, duration);
                break;
            case EASE_IN_OUT_CIRC:
                result = easeInOutCirc(time, start, end, duration);
                break;
            case EASE_IN_ELASTIC:
                result = easeInElastic(time, start, end, duration);
                break;
            case EASE_OUT_ELASTIC:
                result = easeOutElastic(time, start, end, duration);
                break;
            case EASE_IN_OUT_ELASTIC:
                result = easeInOutElastic(time, start, end, duration);
                break;
            case EASE_IN_BACK:
                result = easeInBack(time, start, end, duration);
                break;
            case EASE_OUT_BACK:
                result = easeOutBack(time, start, end, duration);
                break;
            case EASE_IN_OUT_BACK:
                result = easeInOutBack(time, start, end, duration);
                break;
            case EASE_IN_BOUNCE:
                result = easeInBounce(time, start, end, duration);
                break;
            case EASE_OUT_BOUNCE:
                result = easeOutBounce(time, start, end, duration);
                break;
            case EASE_IN_OUT_BOUNCE:
                result = easeInOutBounce(time, start, end, duration);
                break;
            default:
                result = linearTween(time, start, end, duration);
        }
        return result;
    }

    /**
     * An empty hook for subclasses. run calls it after each value update, including the last one,
     * where value equals endValue and isCompleted is already true.
     */
    public void onValueChanged() {
    }

	@Override
    public void run() {
        // Does nothing when stop was called after this run was posted, which also ends the repost
        // chain.
        if (running) {
            elapsed = ((double)SystemClock.uptimeMillis() / 1000.0) - startClock;
            // Snapping to endValue keeps curves from being evaluated past their end, where the
            // circ curves would take the square root of a negative number. It also makes the final
            // value exact.
            if (elapsed >= duration) {
                elapsed = duration;
                value = endValue;
            } else {
                // ease gives a fraction of the way from 0 to 1, which some curves overshoot, and
                // this scales it onto the range. Example: start 10, end 20, duration 2,
                // EASE_IN_QUAD, elapsed 1 gives t = 0.5, fraction 0.25, value 12.5.
                value = startValue + ease(tweenType, elapsed, 0, 1, duration) * (endValue - startValue);
            }
            completed = (elapsed == duration);
            // running always ends up as the opposite of completed here.
            running = !completed;
            onValueChanged();
            if (!completed) {
                // Reposting at once runs the next step as soon as the looper reaches it, so
                // updates are not paced to display frames.
                handler.post(this);
            }
        }
    }

    /**
     * Time is in the same unit as totalDuration, and the curve runs from beginningValue toward
     * beginningValue + change. Example: time 0.5, begin 0, change 1, duration 2 gives 0.25.
     */
    public static double linearTween(double currentTime, double beginningValue, double change, double totalDuration) {
        return (change * currentTime / totalDuration) + beginningValue;
    }

    static double easeInQuad(double currentTime, double beginningValue, double change, double totalDuration) {
        // Normalises time to t in 0..1, so the result is change·t². At t 0.5 that is a quarter of
        // change.
        currentTime /= totalDuration;
        return (change * currentTime * currentTime) + beginningValue;
    }

    static double easeOutQuad(double currentTime, double beginningValue, double change, double totalDuration) {
        currentTime /= totalDuration;
        // -t(t-2) equals 2t - t², which rises fast and then flattens. At t 0.5 it gives 0.75 of
        // change.
        return (-change * currentTime * (currentTime - 2)) + beginningValue;
    }

    static double easeInOutQuad(double currentTime, double beginningValue, double change, double totalDuration) {
        // Dividing by half the duration gives t in 0..2. The first half scales t² so that it
        // reaches change/2 at t 1.
        currentTime /= totalDuration / 2;
        if (currentTime < 1) {
            return ((change / 2 * currentTime * currentTime) + beginningValue);
        } else {
            // Shifts the second half to 0..1 so that the mirrored parabola continues from change/2
            // at the midpoint to full change at t 2.
            currentTime--;
            return (-change / 2 * ((currentTime*(currentTime-2)) - 1) + beginningValue);
        }
    }

    static double easeInCubic(double currentTime, double beginningValue, double change, double totalDuration) {
        currentTime /= totalDuration;
        return change * currentTime * currentTime * currentTime + beginningValue;
    }

    static double easeOutCubic(double currentTime, double beginningValue, double change, double totalDuration) {
        // Shifting t into -1..0 makes t³ + 1 rise fast and then level off. At t 0.5 it becomes
        // -0.5, which gives 0.875 of change.
        currentTime = currentTime / totalDuration - 1;
        return change * (currentTime * currentTime * currentTime + 1) + beginningValue;
    }

    static double easeInOutCubic(double currentTime, double beginningValue, double change, double totalDuration) {
        currentTime /= totalDuration / 2;
        if (currentTime < 1) {
            return change / 2 * currentTime * currentTime * currentTime + beginningValue;
        } else {
            // t - 2 lies in -1..0, so t³ + 2 runs from 1 to 2 and halving it lands on change.
            currentTime -= 2;
            return change / 2 * (currentTime * currentTime * currentTime + 2) + beginningValue;
        }
    }

    static double easeInQuart(double currentTime, double beginningValue, double change, double totalDuration) {
        currentTime /= totalDuration;
        return change * currentTime * currentTime * currentTime * currentTime + beginningValue;
    }

    static double easeoutQuart(double currentTime, double beginningValue, double change, double totalDuration) {
        // With t - 1 in -1..0, 1 - t⁴ eases out. At t 0.5 it gives 1 - 0.0625 = 0.9375 of change.
        currentTime = currentTime / totalDuration - 1;
        return -change * (currentTime * currentTime * currentTime * currentTime - 1) + beginningValue;
    }

    static double easeInOutQuart(double currentTime, double beginningValue, double change, double totalDuration) {
        currentTime /= totalDuration / 2;
        if (currentTime < 1) {
            return change / 2 * currentTime * currentTime * currentTime * currentTime + beginningValue;
        } else {
            currentTime -= 2;
            // A fourth power of -1..0 is never negative, so the sign is flipped and 2 subtracted.
            // This rises from change/2 at t -1 to change at t 0.
            return -change / 2 * (currentTime * currentTime * currentTime * currentTime - 2) + beginningValue;
        }
    }

    static double easeInQuint(double currentTime, double beginningValue, double change, double totalDuration) {
        currentTime /= totalDuration;
        return change * currentTime * currentTime * currentTime * currentTime * currentTime + beginningValue;
    }

    static double easeOutQuint(double currentTime, double beginningValue, double change, double totalDuration) {
        currentTime = currentTime / totalDuration - 1;
        return change * (currentTime * currentTime * currentTime * currentTime * currentTime + 1) + beginningValue;
    }

    static double easeInOutQuint(double currentTime, double beginningValue, double change, double totalDuration) {
        currentTime /= totalDuration / 2;
        if (currentTime < 1) {
            return change / 2 * currentTime * currentTime * currentTime * currentTime * currentTime + beginningValue;
        } else {
            currentTime -= 2;
            return change / 2 * (currentTime * currentTime * currentTime * currentTime * currentTime + 2) + beginningValue;
        }
    }

    static double easeInSine(double currentTime, double beginningValue, double change, double totalDuration) {
        // The constant is π/2, so the cosine falls from 1 to 0 across the duration. t 0 gives
        // beginningValue, and t 1 gives beginningValue + change.
        return -change * Math.cos(currentTime / totalDuration * 1.5707963267948966) + change + beginningValue;
    }

    static double easeOutSine(double currentTime, double beginningValue, double change, double totalDuration) {
        return change * Math.sin(currentTime / totalDuration * 1.5707963267948966) + beginningValue;
    }

    static double easeInOutSine(double currentTime, double beginningValue, double change, double totalDuration) {
        // cos(πt) runs from 1 to -1, so the halved difference climbs from 0 to change, giving
        // change/2 at the midpoint.
        return -change / 2 * (Math.cos(3.1415926535897931 * currentTime / totalDuration) - 1) + beginningValue;
    }

    static double easeInExpo(double currentTime, double beginningValue, double change, double totalDuration) {
        // At time 0 the formula would still give change·2⁻¹⁰, so time 0 returns exactly
        // beginningValue.
        return (currentTime == 0) ? beginningValue : change * Math.pow(2, 10 * (currentTime / totalDuration - 1)) + beginningValue;
    }

    static double easeOutExpo(double currentTime, double beginningValue, double change, double totalDuration) {
        // At totalDuration the formula would leave change·(1 - 2⁻¹⁰), so the end is special-cased
        // to be exact.
        return (currentTime == totalDuration) ? beginningValue + change : change * (-Math.pow(2, -10 * currentTime / totalDuration) + 1) + beginningValue;
    }

    static double easeInOutExpo(double currentTime, double beginningValue, double change, double totalDuration) {
        if (currentTime == 0) {
            return beginningValue;
        } else if (currentTime == totalDuration) {
            return beginningValue + change;
        }
        // Both ends are returned exactly. At the midpoint the first branch approaches change/2,
        // and the second gives exactly change/2 at t 1.
        currentTime /= totalDuration / 2;
        if (currentTime < 1) {
            return beginningValue + change / 2 * Math.pow(2, 10 * (currentTime - 1));
        }
        return beginningValue + change / 2 * (-Math.pow(2, -10 * (currentTime - 1)) + 2);
    }

    static double easeInCirc(double currentTime, double beginningValue, double change, double totalDuration) {
        currentTime /= totalDuration;
        // Follows the unit circle, so t must stay in 0..1. Beyond that, Math.sqrt of a negative
        // number returns NaN.
        return -change * (Math.sqrt(1 - currentTime * currentTime) - 1) + beginningValue;
    }

    static double easeOutCirc(double currentTime, double beginningValue, double change, double totalDuration) {
        currentTime = currentTime / totalDuration - 1;
        // t - 1 lies in -1..0. At t 0.5 it gives √0.75 ≈ 0.866 of change.
        return change * Math.sqrt(1 - currentTime * currentTime) + beginningValue;
    }

    static double easeInOutCirc(double currentTime, double beginningValue, double change, double totalDuration) {
        currentTime /= totalDuration / 2;
        if (currentTime < 1) {
            return -change / 2 * (Math.sqrt(1 - currentTime * currentTime) - 1) + beginningValue;
        } else {
            currentTime -= 2;
            return change / 2 * (Math.sqrt(1 - currentTime * currentTime) + 1) + beginningValue;
        }
    }

    static double easeInElastic(double currentTime, double beginningValue, double change, double totalDuration) {
        if (currentTime == 0) {
            return beginningValue;
        } else {
            // The period is 0.3 of the duration and the phase shift a quarter period. With 2π as
            // the factor, the sine completes one cycle per period while 2^(10(t-1)) grows the
            // swing toward the end. At t = duration the sine argument is -π/2, so the result is
            // exactly beginningValue + change.
            double period = totalDuration * 0.3;
            double phaseShift = period / 4;
            currentTime /= totalDuration;
            // currentTime ends up in -1..0 and is multiplied back by totalDuration inside the
            // sine, so the oscillation is measured in time units.
            currentTime -= 1;
            return beginningValue - (Math.pow(2, 10 * currentTime) * change * Math.sin(((currentTime * totalDuration) - phaseShift) * 6.2831853071795862 / period));
        }
    }

    static double easeOutElastic(double currentTime, double beginningValue, double change, double totalDuration) {
        if (currentTime == 0) {
            return beginningValue;
        } else {
            double period = totalDuration * 0.3;
            double phaseShift = period / 4;
            currentTime /= totalDuration;
            // The envelope 2^(-10t) shrinks the swing, so the value rings around beginningValue +
            // change and settles there.
            return change * Math.pow(2, -10 * currentTime) * Math.sin(((currentTime * totalDuration) - phaseShift) * 6.2831853071795862 / period) + change + beginningValue;
        }
    }

    static double easeInOutElastic(double currentTime, double beginningValue, double change, double totalDuration) {
        if (currentTime == 0) {
            return beginningValue;
        } else {
            currentTime /= totalDuration / 2;
            // Normalised time 2 is the end, which is returned exactly.
            if (currentTime == 2) {
                return beginningValue + change;
            }
            // The period is about 0.45 of the duration. The first half uses a growing envelope
            // scaled by -0.5, and the second a decaying one scaled by 0.5 and offset by change.
            double period = totalDuration * 0.44999999999999996;
            double phaseShift = period / 4;
            if (currentTime < 1) {
                currentTime -= 1;
                 return beginningValue + -0.5 * (Math.pow(2, 10 * currentTime) * change * Math.sin(((currentTime * totalDuration) - phaseShift) * 6.2831853071795862 / period));
            }
            currentTime -= 1;
            return beginningValue + Math.pow(2, -10 * currentTime) * change * Math.sin(((currentTime * totalDuration) - phaseShift) * 6.2831853071795862 / period) * 0.5 + change;
        }
    }

    static double easeInBack(double currentTime, double beginningValue, double change, double totalDuration) {
        double overshoot = 1.70158;
        currentTime /= totalDuration;
        // t²((1+s)t - s) is negative while t < s/(1+s) ≈ 0.63, so the value first dips below
        // beginningValue. At t 0.5 it gives about -0.088 of change.
        return change * currentTime * currentTime * ((1 + overshoot) * currentTime - overshoot) + beginningValue;
    }

    static double easeOutBack(double currentTime, double beginningValue, double change, double totalDuration) {
        double overshoot = 1.70158;
        currentTime = currentTime / totalDuration - 1;
        // The mirror of easeInBack: it passes beyond beginningValue + change and then settles back
        // on it at t 1.
        return change * (currentTime * currentTime * ((overshoot + 1) * currentTime + overshoot) +1) + beginningValue;
    }

    static double easeInOutBack(double currentTime, double beginningValue, double change, double totalDuration) {
        double overshoot = 1.70158;
        currentTime /= totalDuration / 2;
        if (currentTime < 1) {
            // Multiplying by 1.525 gives about 2.595, a deeper overshoot. Both halves apply it, so
            // they meet at change/2.
            overshoot *= 1.525;
            return change / 2 * (currentTime * currentTime * ((1 + overshoot) * currentTime - overshoot)) + beginningValue;
        } else {
            currentTime -= 2;
            overshoot *= 1.525;
            return change / 2 * (currentTime * currentTime * ((1 + overshoot) * currentTime + overshoot) + 2) + beginningValue;
        }
    }

    static double easeInBounce(double currentTime, double beginningValue, double change, double totalDuration) {
        // Runs easeOutBounce backwards in time and subtracts it from change, so the bounces come
        // at the start and the curve still ends at beginningValue + change.
        return change - easeOutBounce(totalDuration - currentTime, 0, change, totalDuration) + beginningValue;
    }

    static double easeOutBounce(double currentTime, double beginningValue, double change, double totalDuration) {
        // Four parabola pieces share the curvature 7.5625. The first rises from 0 to 1 at t ≈
        // 0.364. The others have low points of 0.75, 0.9375 and 0.984375 at t ≈ 0.545, 0.818 and
        // 0.955. At t 1 the last gives 0.984375 + 7.5625·0.04545² ≈ 1.
        currentTime /= totalDuration;
        if (currentTime < 0.36363636363636365) {
            return (7.5625 * currentTime * currentTime * change + beginningValue);
        } else if (currentTime < 0.72727272727272729) {
            currentTime -= 0.54545454545454541;
            return ((7.5625 * currentTime * currentTime + 0.75) * change + beginningValue);
        } else if (currentTime < 0.90909090909090906) {
            currentTime -= 0.81818181818181823;
            return ((7.5625 * currentTime * currentTime + 0.9375) * change + beginningValue);
        } else {
            currentTime -= 0.95454545454545459;
            return ((7.5625 * currentTime * currentTime + 0.984375) * change + beginningValue);
        }
    }

    static double easeInOutBounce(double currentTime, double beginningValue, double change, double totalDuration) {
        // The first half runs easeInBounce at double speed and halves it, reaching change/2 at the
        // midpoint. The second half starts easeOutBounce from 0 plus change/2, so the two halves
        // meet.
        if (currentTime < totalDuration / 2) {
            return easeInBounce(currentTime * 2, 0, change, totalDuration) * 0.5 + beginningValue;
        } else {
            return easeOutBounce(currentTime * 2 - totalDuration, 0, change, totalDuration) * 0.5 + change * 0.5 + beginningValue;
        }
    }
}
