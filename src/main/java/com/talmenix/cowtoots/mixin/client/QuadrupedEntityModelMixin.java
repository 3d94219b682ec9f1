/*
 * Mixin into class_597, client side only, that replaces its pose for class_560 instances with a
 * scripted dance while CowTootsClient.isDancing() is true. Each call of the injected setAngles
 * handler looks up a CowDanceRegistry.State for the render state. It then poses the body, hind
 * legs and head from the fractional client tick, and hands the front legs to the phase method
 * chosen by State.phase. Phase timing uses whole ticks counted from State.phaseStartTicks, and
 * shouldAdvance and nextPhase step through a fixed cycle: Y, clap, Y, guitar, Y, square, then back
 * to the start. ct$S is reassigned on every call and read by every helper, so the helpers only
 * work when run from cowtoots$animate.
 */
package com.talmenix.cowtoots.mixin.client;

import com.talmenix.cowtoots.client.CowTootsClient;
import com.talmenix.cowtoots.client.state.CowDanceRegistry;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_560;
import net.minecraft.class_5603;
import net.minecraft.class_5819;
import net.minecraft.class_597;
import net.minecraft.class_630;
import net.minecraft.class_702;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(value = class_597.class, priority = 1200)
public abstract class QuadrupedEntityModelMixin {

    /* ===== Shadowed model parts ===== */
    @Shadow @Final protected class_630 field_3535;  // head
    @Shadow @Final protected class_630 field_3538;  // body
    @Shadow @Final protected class_630 field_27476; // rear right
    @Shadow @Final protected class_630 field_27477; // rear left
    @Shadow @Final protected class_630 field_27478; // front right
    @Shadow @Final protected class_630 field_27479; // front left

    /* ===== Base pivots ===== */
    @Unique private static final float HEAD_BASE_X = 0.0f;
    /**
     * Starting pivot of field_3535; each frame the dance offset, gap times a direction computed
     * from the body angle, is subtracted from Y and added to Z.
     */
    @Unique private static final float HEAD_BASE_Y = -1.0f;
    @Unique private static final float HEAD_Z_BASE = -2.8f;

    /**
     * Leg pivots reused by every phase; right legs sit at -X and left legs at +X, mirrored around
     * zero.
     */
    @Unique private static final float LEG_X_RIGHT   = -4.0f;
    @Unique private static final float LEG_X_LEFT    =  4.0f;
    @Unique private static final float FRONT_LEG_Z   = -5.0f;
    @Unique private static final float HIND_LEG_Z    = -0.2f;
    @Unique private static final float HIND_PIVOT_Y  = 12.0f;

    /**
     * Compared against state.field_53332; above 256 the handler returns before cancelling, so the
     * target method poses the model as usual.
     */
    @Unique private static final double MAX_DIST_SQ = 256.0;

    /* ===== Core animation timing (Y) ===== */
    @Unique private static final float TEMPO = 0.7f;
    /**
     * The head wave argument advances at TEMPO × 0.6 = 0.42 per tick against the body's 0.7, so
     * head bob and body sway drift in and out of step.
     */
    @Unique private static final float HEAD_TEMPO_SCALE = 0.6f;
    @Unique private static final float BODY_SWAY_AMP = 0.15f;
    @Unique private static final float HEAD_YAW_SWAY = 0.748f;
    @Unique private static final float HEAD_PITCH_LOW  = -0.30f;
    @Unique private static final float HEAD_PITCH_HIGH =  0.85f;
    /**
     * The head pivot offset runs from 6 at upH 0 to 8 at upH 1, for example 7 when upH is 0.5.
     */
    @Unique private static final float DANCE_HEAD_MIN_GAP = 6.0f;
    @Unique private static final float DANCE_HEAD_MAX_GAP = 8.0f;

    /* ===== Arms rest / Y-dance ===== */
    @Unique private static final float ARM_PITCH_UP       = 3.1405928f;
    @Unique private static final float ARM_PIVOT_Y        = -4.0f;
    /**
     * Roll of each front leg when the clap is fully open (u 0), +50° on the left and -50° on the
     * right, shrinking to 0 at contact.
     */
    @Unique private static final float ARM_ROLL_SPREAD    = (float) Math.toRadians(50.0);
    @Unique private static final float Y_TWIST_AMP        = (float) Math.toRadians(4.0);
    /**
     * Roll twist, yaw twist and the front-leg bob use the same rate value, so in phaseY the three
     * move in step while the rates stay equal.
     */
    @Unique private static final float Y_TWIST_RATE       = 0.35f;
    @Unique private static final float Y_YAW_TWIST_AMP    = (float) Math.toRadians(5.0);
    @Unique private static final float Y_YAW_TWIST_RATE   = 0.35f;
    @Unique private static final float Y_FRONT_BOB_PIXELS = 0.6f;

    /* ===== Clap motion ===== */
    @Unique private static final float FORWARD_LEAN   = (float) Math.toRadians(24.0);
    @Unique private static final float CLAP_YAW_OPEN  = (float) Math.toRadians(50.0);
    @Unique private static final float CLAP_YAW_CLOSED = 0.0f;
    /**
     * Each clap takes 40 ticks and DUR_CLAP holds three of them, so phaseClap sees clap indices 0,
     * 1 and 2.
     */
    @Unique private static final int CLAP_SEGMENT = 40;
    @Unique private static final int DUR_CLAP     = 120;
    /**
     * The hold is 2/40 = 0.05 of a segment right after contact; with CLAP_CONTACT_PHASE 0.12 the
     * arms stay closed for prog 0.12 to 0.17, which is local ticks 5 and 6.
     */
    @Unique private static final int APEX_LOCK_TICKS = 2;
    @Unique private static final float APEX_Z_NUDGE = 0.4f;
    @Unique private static final float CLAP_CONTACT_PHASE = 0.12f;
    /**
     * Exponents of the close and open curves; a larger CLAP_CLOSE_POWER keeps the arms open longer
     * and snaps them shut nearer contact.
     */
    @Unique private static final float CLAP_CLOSE_POWER = 6.6f;
    @Unique private static final float OUT_EASE_POWER   = 5.45f;
    @Unique private static final float SHOULDER_NUDGE   = 1.0f;

    /* ===== Stare & synchronized guitar strum ===== */
    @Unique private static final float ARM_PITCH_BASE      = -0.80f;
    @Unique private static final float ARM_PITCH_WIGGLE    =  0.30f;
    @Unique private static final float ARM_ROLL_INWARD     =  0.90f;
    @Unique private static final float ARM_ROLL_WIGGLE     =  0.25f;
    /**
     * basePhase advances 0.1 × 2π per client tick and legPhase half of that, π/10 per tick.
     */
    @Unique private static final float BEATS_PER_TICK      =  0.10f;
    /**
     * The guitar phase lasts 200 ticks in shouldAdvance: the first 100 are the stare wiggle, the
     * remaining 100 the fret and strum pose.
     */
    @Unique private static final int   PRE_STRUM_TICKS     =   100;

    // guitar
    @Unique private static final float HALF_PI            = (float)(Math.PI / 2.0);
    @Unique private static final float FRET_PITCH         = 0.0f;
    @Unique private static final float FRET_YAW           = 0.0f;
    /**
     * FRET_ROLL is -90°; the fret sway adds LEFT_SWAY_ROLL_AMP (3°) times a wave whose argument
     * advances 2π/60 per phase tick.
     */
    @Unique private static final float FRET_ROLL          = -HALF_PI;
    @Unique private static final float FRET_Z             = -5.2f;
    @Unique private static final float LEFT_SWAY_ROLL_AMP = (float) Math.toRadians(3.0);
    @Unique private static final int   LEFT_SWAY_PERIOD_T =   60;

    /* ===== Strum (right arm) ===== */
    @Unique private static final float STRUM_BASE_PITCH   = 0.0f;
    @Unique private static final float STRUM_BASE_YAW     = -(float)Math.toRadians(8.0);
    /**
     * STRUM_BASE_ROLL is -90° + 48° = -42°; the strum adds 12° times the wave value, and the
     * result is clamped to ROLL_MIN -130° and ROLL_MAX -15°.
     */
    @Unique private static final float STRUM_BASE_ROLL    = -HALF_PI + (float)Math.toRadians(48.0);
    @Unique private static final float STRUM_ROLL_AMP     = (float)Math.toRadians(12.0);
    @Unique private static final int   STRUM_PERIOD_T     =  10;
    @Unique private static final float ROLL_MIN           = -HALF_PI - (float)Math.toRadians(40.0);
    @Unique private static final float ROLL_MAX           = -HALF_PI + (float)Math.toRadians(75.0);
    /**
     * Moves the right leg from X -4 to -4.2 in the strum pose; phaseSquare also subtracts it from
     * the left X, giving 4.2.
     */
    @Unique private static final float RIGHT_X_EDGE_OFFSET = -0.2f;
    @Unique private static final float STRUM_Z_PULL        = -2.0f;

    /* ===== Square dance ===== */
    @Unique private static final int DUR_SQUARE   = 160;
    /**
     * A beat is 8 ticks and a cycle of STEPS beats is 64 ticks, so the 160-tick DUR_SQUARE runs 20
     * beats, two and a half cycles, and ends partway into a cycle.
     */
    @Unique private static final int BEAT_TICKS   = 8;
    @Unique private static final int STEPS        = 8;
    @Unique private static final float HIP_SWAY_ROLL_AMPL  = (float) Math.toRadians(6.0);
    @Unique private static final float HIND_BOB_PIXELS     = 0.8f;
    @Unique private static final float FRONT_LEG_Y_SQUARE_OFFSET = 3.0f;

    /* ===== Particles ===== */
    @Unique private static final float FAN_SPEED_MIN     = 0.1f;
    @Unique private static final float FAN_SPEED_MAX     = 0.22f;
    @Unique private static final float DUST_JITTER_R_MIN = 0.6f;
    @Unique private static final float DUST_JITTER_R_MAX = 2.2f;
    @Unique private static final int   HEART_COUNT_CLAP  = 6;
    @Unique private static final float HEART_ARC_HALF_DEG = 100.0f;
    @Unique private static final float HEART_RING_R_MIN  = 1.2f;
    @Unique private static final float HEART_RING_R_MAX  = 2.2f;
    @Unique private static final float HEART_YBOOST_MIN  = 1.6f;
    @Unique private static final float HEART_YBOOST_MAX  = 4.0f;

    /* ===== Phase ids ===== */
    @Unique private static final int PHASE_Y_START  = 0;
    /**
     * Ids stored in State.phase; nextPhase walks 0 through 5 and its default branch returns from 5
     * to 0. Phases 0, 2 and 4 share the phaseY pose.
     */
    @Unique private static final int PHASE_CLAP     = 1;
    @Unique private static final int PHASE_Y_SEP    = 2;
    @Unique private static final int PHASE_GUITAR   = 3;
    @Unique private static final int PHASE_Y_END    = 4;
    @Unique private static final int PHASE_SQUARE  = 5;

    /* ================= Utils ================= */
    @Unique private CowDanceRegistry.State ct$S;

    @Unique private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
    @Unique private static float clamp01(float x) { return class_3532.method_15363(x, 0f, 1f); }
    /**
     * Clamps t, then applies 3t² − 2t³: 0 and 1 stay fixed, 0.5 stays 0.5 and 0.25 becomes
     * 0.15625.
     */
    @Unique private static float smooth(float t) { t = clamp01(t); return t * t * (3f - 2f * t); }
    @Unique private static float deg(float d) { return (float) Math.toRadians(d); }

    /**
     * Rebuilds the part's transform with the new pivot and its current three angle fields, so only
     * the position changes; later direct writes to those fields still take effect.
     */
    @Unique
    private static void setPivotPreserveRotation(class_630 p, float x, float y, float z) {
        p.method_32085(class_5603.method_32091(x, y, z, p.field_3654, p.field_3675, p.field_3674));
    }

    /**
     * Whole ticks from the fractional client counter, used for phase timing; 123.7 gives 123.
     */
    @Unique private static int nowGameTicks() {
        return (int) Math.floor(CowTootsClient.getClientTicks());
    }

    /**
     * Ticks since the current phase began; if the counter reads below phaseStartTicks the result
     * is 0, not a negative count.
     */
    @Unique private int phaseTicks() {
        return Math.max(0, nowGameTicks() - ct$S.phaseStartTicks);
    }

    /* ===== Easing helpers ===== */
    @Unique private static float easeInPow(float x, float power) {
        x = clamp01(x);
        // With power 6.6, x 0.5 gives about 0.01, so the curve stays near 0 until x nears 1.
        return (float) Math.pow(x, power);
    }

    @Unique private static float easeOutCosPow(float x, float power) {
        x = clamp01(x);
        // Returns 1 at x 0 and 0 at x 1; with power 5.45, x 0.5 gives cos(π/4)^5.45 ≈ 0.15, so
        // most of the fall happens early.
        float eased = (float) Math.cos((Math.PI * 0.5) * x);
        return (float) Math.pow(eased, power);
    }

    /* ================= Entry ================= */
    @Inject(method = "setAngles(Lnet/minecraft/client/render/entity/state/LivingEntityRenderState;)V",
            at = @At("HEAD"), cancellable = true)
    private void cowtoots$animate(class_10042 state, CallbackInfo ci) {
        // For any other class_597 the handler returns without cancelling, so the target method
        // runs unchanged.
        if (!((Object) this instanceof class_560)) return;

        // Fetched for this render state on every call, replacing whatever an earlier model call
        // left in ct$S.
        ct$S = CowDanceRegistry.lookup(state);

        // When dancing is off, the registry state is reset and the target method runs, so the
        // normal pose applies.
        if (!CowTootsClient.isDancing()) { if (ct$S != null) ct$S.reset(); return; }
        // Both checks also fall through to the target method, so the dance is skipped for that
        // frame only.
        if (state.field_53457) return;
        if (state.field_53332 > MAX_DIST_SQ) return;

        // A zero phaseStartTicks marks the state as unstarted; the first dancing frame stamps the
        // current whole tick so phaseTicks counts from here.
        if (ct$S.phaseStartTicks == 0) ct$S.phaseStartTicks = nowGameTicks();
        // The fractional tick drives the continuous sway, while phase timing uses the floored
        // tick.
        float t = CowTootsClient.getClientTicks();

        // Body & hind legs
        float s  = class_3532.method_15374(t * TEMPO);
        float sH = class_3532.method_15374(t * TEMPO * HEAD_TEMPO_SCALE);

        // upH maps sH linearly, -1 to 0, 0 to 0.5 and 1 to 1; it drives both the head gap and the
        // head pitch.
        float upH = (sH + 1f) * 0.5f;
        // Body angle and hind legs are rewritten every frame, so nothing from an earlier pose
        // carries over; phaseSquare later overrides the hind pivots and the body's field_3674.
        field_3538.field_3654 = BODY_SWAY_AMP * s;
        field_27476.field_3654 = 0.0f;
        field_27477.field_3654 = 0.0f;
        setPivotPreserveRotation(field_27476, LEG_X_RIGHT, HIND_PIVOT_Y, HIND_LEG_Z);
        setPivotPreserveRotation(field_27477, LEG_X_LEFT,  HIND_PIVOT_Y, HIND_LEG_Z);

        // Head follows hips (vertical) and yaw-sways
        float gap = lerp(DANCE_HEAD_MIN_GAP, DANCE_HEAD_MAX_GAP, upH);
        // The head pivot is offset by gap along a direction computed from the body's current
        // angle, so the head rides with the body sway instead of staying at one point.
        float upY = class_3532.method_15362(field_3538.field_3654);
        float upZ = -class_3532.method_15374(field_3538.field_3654);
        setPivotPreserveRotation(field_3535, HEAD_BASE_X, HEAD_BASE_Y - gap * upY, HEAD_Z_BASE + gap * upZ);
        // Yaw snaps between +0.748 and -0.748 on the sign of sH instead of blending, so the head
        // flicks from side to side.
        field_3535.field_3675 = (sH >= 0f) ? HEAD_YAW_SWAY : -HEAD_YAW_SWAY;
        // Pitch follows upH: -0.30 at 0, 0.275 at 0.5, 0.85 at 1.
        field_3535.field_3654 = lerp(HEAD_PITCH_LOW, HEAD_PITCH_HIGH, upH);
        field_3535.field_3674 = 0.0f;

        // Phase dispatch
        switch (ct$S.phase) {
            // The phase methods set the front legs; phaseSquare also moves the hind legs and the
            // body.
            case PHASE_Y_START, PHASE_Y_SEP, PHASE_Y_END -> phaseY();
            case PHASE_CLAP -> phaseClap(state);
            case PHASE_GUITAR -> phaseGuitar();
            case PHASE_SQUARE -> phaseSquare();
        }

        // Advance phases
        if (shouldAdvance()) nextPhase();
        // Cancelling skips the rest of the target method, so its own angle setting does not
        // overwrite the dance pose.
        ci.cancel();
    }

    /* ================= Phases ================= */

    @Unique
    private void phaseY() {
        float t = CowTootsClient.getClientTicks();
        // twist, yawTwist and yBob scale waves at rate 0.35 by 4°, 5° and 0.6; the two legs
        // receive mirrored signs.
        float twist = Y_TWIST_AMP * class_3532.method_15374(t * Y_TWIST_RATE);
        float yawTwist = Y_YAW_TWIST_AMP * class_3532.method_15374(t * Y_YAW_TWIST_RATE);
        float yBob = Y_FRONT_BOB_PIXELS * class_3532.method_15374(t * Y_TWIST_RATE); // pixels

        // Roll is 45° plus twist on the left and its negation on the right, so the pair spreads
        // and narrows symmetrically at a fixed ARM_PITCH_UP.
        float leftRoll = (float)Math.toRadians(45.0) + twist;
        float rightRoll = -(float)Math.toRadians(45.0) - twist;

        // left front leg at +X
        field_27479.method_32085(class_5603.method_32091(
                LEG_X_LEFT, ARM_PIVOT_Y + yBob, FRONT_LEG_Z,
                ARM_PITCH_UP, yawTwist, leftRoll));

        // right front leg at -X
        field_27478.method_32085(class_5603.method_32091(
                LEG_X_RIGHT, ARM_PIVOT_Y + yBob, FRONT_LEG_Z,
                ARM_PITCH_UP, -yawTwist, rightRoll));
    }

    @Unique
    private void phaseClap(class_10042 state) {
        // local is the tick within the current 40-tick clap and prog its fraction; pt 47 gives
        // local 7 and prog 0.175.
        int pt = phaseTicks();
        int local = pt % CLAP_SEGMENT;
        float prog = local / (float) CLAP_SEGMENT;

        // base 0..1
        float contactT = CLAP_CONTACT_PHASE;
        float holdN = APEX_LOCK_TICKS / (float) CLAP_SEGMENT;
        float u;
        // u is how closed the legs are, 0 open and 1 closed; before contact it rises as
        // (prog/0.12)^6.6, so at local 4, prog 0.1, u is about 0.30.
        if (prog < contactT) {
            u = easeInPow(prog / contactT, CLAP_CLOSE_POWER);
        } else {
            // After contact u stays 1 while prog < 0.17, since the u2 test equals prog < contactT
            // + holdN, then eases back toward 0 over the rest of the segment.
            float u2 = (prog - contactT) / (1f - contactT);
            if (u2 < holdN / (1f - contactT)) u = 1f;
            else u = easeOutCosPow((prog - (contactT + holdN)) / (1f - (contactT + holdN)), OUT_EASE_POWER);
        }

        // rotations: pitch, yaw, roll
        float leftRoll = +ARM_ROLL_SPREAD * (1f - u);
        float rightRoll = -ARM_ROLL_SPREAD * (1f - u);
        float yawBase = lerp(CLAP_YAW_OPEN, CLAP_YAW_CLOSED, u);
        float leftYawIn = -yawBase - (float)Math.toRadians(5.0) * u * u;
        float rightYawIn = +yawBase + (float)Math.toRadians(5.0) * u * u;
        // Both legs keep a fixed pitch, ARM_PITCH_UP minus 24°, through the whole clap.
        float leftPitch = ARM_PITCH_UP - FORWARD_LEAN;
        float rightPitch = ARM_PITCH_UP - FORWARD_LEAN;

        // nx pulls both pivots toward the middle by 1 at u 1 (4 to 3, -4 to -3); during the hold
        // ticks both pivots also shift by -0.4 in Z.
        float nx = SHOULDER_NUDGE * u * u;
        boolean inHold = (prog >= contactT && prog <= contactT + holdN);
        float zNudge = inHold ? -APEX_Z_NUDGE : 0.0f;

        // left front leg at +X
        field_27479.method_32085(class_5603.method_32091(
                LEG_X_LEFT - nx, ARM_PIVOT_Y, FRONT_LEG_Z + zNudge,
                leftPitch, leftYawIn, leftRoll));

        // right front leg at -X
        field_27478.method_32085(class_5603.method_32091(
                LEG_X_RIGHT + nx, ARM_PIVOT_Y, FRONT_LEG_Z + zNudge,
                rightPitch, rightYawIn, rightRoll));

        // Clap particles: once per clap, at the contact tick
        if (local == Math.round(CLAP_SEGMENT * CLAP_CONTACT_PHASE) && ct$S.clapLastSpawnTick != pt) {
            int clapIndex = Math.floorDiv(pt, CLAP_SEGMENT); // 0..2
            spawnClapParticles(state, clapIndex);
            ct$S.clapLastSpawnTick = pt;
        }
    }

    @Unique
    private void phaseGuitar() {
        int pt = phaseTicks();
        // For the first 100 phase ticks both legs pitch at -0.80 plus 0.30·|legSin| and roll
        // inward by 0.90 plus the wiggle, driven by the global client tick rather than pt.
        if (pt < PRE_STRUM_TICKS) {
            float ticks = CowTootsClient.getClientTicks();
            float beats = ticks * BEATS_PER_TICK;
            float basePhase = beats * (float)(Math.PI * 2.0);

            float legPhase = basePhase * 0.5f;
            // legDoublePhase equals basePhase, so the roll wiggle's argument runs twice as fast as
            // legSin's.
            float legDoublePhase = legPhase * 2.0f;
            float legSin = class_3532.method_15374(legPhase);
            float legSinAbs = Math.abs(legSin);
            float legSinDouble = class_3532.method_15374(legDoublePhase);

            float armPitch = ARM_PITCH_BASE + ARM_PITCH_WIGGLE * legSinAbs;
            float armRollWiggle = ARM_ROLL_WIGGLE * legSinDouble;

            // Stare phase: both front legs wiggle inward
            field_27478.method_32085(class_5603.method_32091(LEG_X_RIGHT, ARM_PIVOT_Y, FRONT_LEG_Z, armPitch, 0.0f, -ARM_ROLL_INWARD - armRollWiggle));
            field_27479.method_32085(class_5603.method_32091(LEG_X_LEFT,  ARM_PIVOT_Y, FRONT_LEG_Z, armPitch, 0.0f,  ARM_ROLL_INWARD + armRollWiggle));
        } else {
            // Left front leg = fretting
            float wL = (float) (2.0 * Math.PI / LEFT_SWAY_PERIOD_T);
            float rollSway = LEFT_SWAY_ROLL_AMP * class_3532.method_15374(wL * pt);
            field_27479.method_32085(class_5603.method_32091(
                    LEG_X_LEFT, ARM_PIVOT_Y, FRET_Z,
                    FRET_PITCH, FRET_YAW, FRET_ROLL + rollSway
            ));

            // Right front leg = strumming
            float w = (float) (2.0 * Math.PI / STRUM_PERIOD_T);
            // The strum argument advances 2π/10 per tick, so over the 100 strum ticks it covers
            // 20π.
            float s = class_3532.method_15374(w * pt);

            float rr = STRUM_BASE_ROLL + STRUM_ROLL_AMP * s;
            // With s = 1, rr is -42° + 12° = -30°, inside the limits.
            rr = class_3532.method_15363(rr, ROLL_MIN, ROLL_MAX);

            // The strum pivot sits at Z -7 and X -4.2, apart from the fret leg at Z -5.2.
            float zPush = FRONT_LEG_Z + STRUM_Z_PULL;
            float xRight = LEG_X_RIGHT + RIGHT_X_EDGE_OFFSET;

            field_27478.method_32085(class_5603.method_32091(xRight, ARM_PIVOT_Y, zPush,
                    STRUM_BASE_PITCH, STRUM_BASE_YAW, rr));
        }
    }

    @Unique
    private void phaseSquare() {
        int nowTicks = nowGameTicks();
        // nextPhase clears squareStartTick on entering this phase and the first frame stamps it
        // here; beats are timed from it, not from phaseStartTicks.
        if (ct$S.squareStartTick == 0) ct$S.squareStartTick = nowTicks;
        // Front-leg pivots for the whole phase: right at (-4.2, -2, -7), left at (4.2, -1, -5);
        // the rotations written below replace the preserved angles.
        setPivotPreserveRotation(field_27478, LEG_X_RIGHT + RIGHT_X_EDGE_OFFSET, ARM_PIVOT_Y + 2, FRONT_LEG_Z - 2);
        setPivotPreserveRotation(field_27479, LEG_X_LEFT - RIGHT_X_EDGE_OFFSET,  ARM_PIVOT_Y + 3, FRONT_LEG_Z);

        // current and previous step within the cycle
        int elapsed = Math.max(0, nowTicks - ct$S.squareStartTick);
        // Current and previous of the 8 steps; elapsed 27 gives beatIdx 3, prevIdx 2 and uLin
        // 0.375, and at beatIdx 0 the previous step is 7, so the cycle wraps smoothly.
        int beatIdx = Math.floorDiv(elapsed, BEAT_TICKS) % STEPS;
        int prevIdx = (beatIdx + STEPS - 1) % STEPS;

        float uLin = (elapsed % BEAT_TICKS) / (float) BEAT_TICKS;
        // u eases the blend between steps (0.375 becomes about 0.316), while s completes one
        // Math.sin cycle per 8-tick beat (at uLin 0.375, s is about 0.707).
        float u = smooth(uLin);
        float phase = (float)(Math.PI * 2.0) * uLin;
        float s = (float) Math.sin(phase);

        // hips sway + bob
        field_3538.field_3674 = HIP_SWAY_ROLL_AMPL * s;
        float bobY = HIND_BOB_PIXELS * s;
        setPivotPreserveRotation(field_27476, LEG_X_RIGHT, HIND_PIVOT_Y + bobY, HIND_LEG_Z);
        setPivotPreserveRotation(field_27477, LEG_X_LEFT,  HIND_PIVOT_Y + bobY, HIND_LEG_Z);
        field_27476.field_3654 = 0.0f;
        field_27477.field_3654 = 0.0f;

        // macarena arms

        float[] A = square$stepTargets(beatIdx);
        float[] A0 = square$stepTargets(prevIdx);

        // Interpolate rotations
        float rPitch = lerp(A0[0], A[0], u);
        float rYaw   = lerp(A0[1], A[1], u);
        float lPitch = lerp(A0[2], A[2], u);
        float lYaw   = lerp(A0[3], A[3], u);

        field_27478.field_3654 = rPitch;
        field_27478.field_3675 = rYaw;
        field_27478.field_3674 = 0f;

        field_27479.field_3654 = lPitch;
        field_27479.field_3675 = lYaw;
        field_27479.field_3674 = 0f;
    }

    // per step: right pitch, right yaw, left pitch, left yaw
    @Unique private static final float[][] SQUARE_STEPS = {
            // S1
            {deg(90f), deg(90f), deg(-90f), deg(90f)},

            // S2
            {deg(165f), 0f, deg(-165f), 0f},

            // S3
            {deg(35f),  deg(150f), deg(-165f), 0f},

            // S4
            {deg(165f), 0f, deg(-35f), deg(-150f)},

            // S5
            {deg(90f), deg(90f), deg(-90f), deg(90f)},

            // S6
            {deg(165f), 0f, deg(-165f), 0f},

            // S7/S8
            {deg(120f), deg(60f),  deg(-120f), deg(60f)},
            {deg(120f), deg(60f),  deg(-120f), deg(60f)},
    };
    /**
     * i & 7 keeps the index within the eight rows, and a negative i such as -1 maps to 7.
     */
    @Unique private static float[] square$stepTargets(int i) {
        i = i & 7;
        return SQUARE_STEPS[i];
    }

    /* ================= Flow & Particles ================= */
    @Unique private boolean shouldAdvance() {
        // Each Y phase lasts 50 ticks, the clap 120, the guitar 200 and the square 160, so one
        // full cycle is 630 ticks; an id outside 0 to 5 never advances.
        int pt = phaseTicks();
        return (ct$S.phase == PHASE_Y_START && pt >= 50)
                || (ct$S.phase == PHASE_CLAP && pt >= DUR_CLAP)
                || (ct$S.phase == PHASE_Y_SEP && pt >= 50)
                || (ct$S.phase == PHASE_GUITAR && pt >= 200)
                || (ct$S.phase == PHASE_Y_END && pt >= 50)
                || (ct$S.phase == PHASE_SQUARE && pt >= DUR_SQUARE);
    }

    @Unique private void nextPhase() {
        // Entering the square phase clears squareStartTick so phaseSquare restamps it; the default
        // branch takes PHASE_SQUARE, or any other id, back to PHASE_Y_START.
        switch (ct$S.phase) {
            case PHASE_Y_START -> ct$S.phase = PHASE_CLAP;
            case PHASE_CLAP -> ct$S.phase = PHASE_Y_SEP;
            case PHASE_Y_SEP -> ct$S.phase = PHASE_GUITAR;
            case PHASE_GUITAR -> ct$S.phase = PHASE_Y_END;
            case PHASE_Y_END -> { ct$S.phase = PHASE_SQUARE; ct$S.squareStartTick = 0; }
            default -> ct$S.phase = PHASE_Y_START;
        }
        // Restarting the phase clock here makes phaseTicks read 0 on the next call.
        ct$S.phaseStartTicks = nowGameTicks();
    }

    @Unique
    private void spawnClapParticles(class_10042 state, int clapIndex) {
        class_310 client = class_310.method_1551();
        // Without a client, a field_1687 or a field_1713 the burst is skipped.
        if (client == null || client.field_1687 == null || client.field_1713 == null) return;
        class_702 pm = client.field_1713;
        class_5819 rand = client.field_1687.method_8409();

        // Particle positions come from the render state's fields; the HEART_COUNT_CLAP particles
        // start 0.4 above field_53326 + field_53331.
        double baseX = state.field_53325;
        double baseZ = state.field_53327;
        double headBaseY = state.field_53326 + state.field_53331 + 0.4;

        for (int i = 0; i < HEART_COUNT_CLAP; i++) {
            // The angle is drawn from -100° to 100°, a 200° arc measured in world X/Z around the
            // entity. The radius is 1.2 to 2.2 and the lift 1.6 to 4.0, the ranges of
            // HEART_RING_R_MIN/MAX and HEART_YBOOST_MIN/MAX.
            double angDeg = -HEART_ARC_HALF_DEG + rand.method_43058() * (2 * HEART_ARC_HALF_DEG);
            double ang = Math.toRadians(angDeg);
            double radius = HEART_RING_R_MIN + rand.method_43058() * 1.0;
            double px = baseX + Math.cos(ang) * radius;
            double pz = baseZ + Math.sin(ang) * radius;
            double boost = HEART_YBOOST_MIN + rand.method_43058() * 2.4f;
            double py = headBaseY + boost;

            // Each particle drifts outward along its own spawn angle with horizontal speed 0.06
            // plus 0.05 times a random draw, and upward at 0.7 plus 0.4 times a draw.
            double vx = (0.06 + rand.method_43058() * 0.05) * Math.cos(ang);
            double vz = (0.06 + rand.method_43058() * 0.05) * Math.sin(ang);
            double vy = 0.7 + rand.method_43058() * 0.4;

            pm.method_3056(class_2398.field_11201, px, py, pz, vx, vy, vz);
        }

        // The colored ground burst fires only on clap index 1, the middle of the three claps, at
        // phase tick 45.
        if (clapIndex != 1) return;

        double feetY = state.field_53326 + 0.05;
        int burst = 12;
        for (int k = 0; k < burst; k++) {
            // A random hue with fixed saturation 0.85 and value 1 is packed into one int for
            // class_2390.
            int rgb = hsvToRgbInt(rand.method_43057(), 0.85f, 1.0f);
            double a = rand.method_43058() * Math.PI * 2;
            // Spawn radius and outward speed are both multiplied by DISP_AREA_MULT; vertical
            // velocity is 0, so the ring spreads flat at feetY.
            double r = (DUST_JITTER_R_MIN + rand.method_43058() * 1.6f) * DISP_AREA_MULT;

            double px = baseX + Math.cos(a) * r;
            double pz = baseZ + Math.sin(a) * r;

            double sp = (FAN_SPEED_MIN + rand.method_43058() * 0.12f) * DISP_AREA_MULT;
            double vx = Math.cos(a) * sp;
            double vz = Math.sin(a) * sp;

            pm.method_3056(new class_2390(rgb, COLORED_SCALE), px, feetY, pz, vx, 0.0, vz);
        }
    }

    /**
     * Declared after its use, but as a static constant it is set before any instance method runs.
     */
    @Unique private static final float DISP_AREA_MULT = 2.4142137f;
    @Unique private static int hsvToRgbInt(float h, float s, float v) {
        // Wraps h into [0, 1) even when negative: -0.25 becomes 0.75.
        h = ((h % 1f) + 1f) % 1f;
        float c = v * s;
        float x = c * (1f - Math.abs((h * 6f) % 2f - 1f));
        float m = v - c;
        float r, g, b;
        // The sector picks which channel gets c, x or 0, and default covers sector 0 and any other
        // value; h 0.75, s 0.85, v 1 gives c 0.85, x 0.425, m 0.15, sector 4, so R 146, G 38, B
        // 255.
        int sect = (int) Math.floor(h * 6f);
        switch (sect) {
            case 1 -> { r = x; g = c; b = 0; }
            case 2 -> { r = 0; g = c; b = x; }
            case 3 -> { r = 0; g = x; b = c; }
            case 4 -> { r = x; g = 0; b = c; }
            case 5 -> { r = c; g = 0; b = x; }
            default -> { r = c; g = x; b = 0; }
        }
        // Each channel is clamped to 0..255 before packing as R<<16 | G<<8 | B.
        int R = Math.min(255, Math.max(0, (int)((r + m) * 255)));
        int G = Math.min(255, Math.max(0, (int)((g + m) * 255)));
        int B = Math.min(255, Math.max(0, (int)((b + m) * 255)));
        return (R << 16) | (G << 8) | B;
    }

    /**
     * Scale passed with every colored particle of the ground burst.
     */
    @Unique private static final float COLORED_SCALE =
              2.4f;
}
