/*
 * Runs a 50 ms loop that turns four inputs into three integer stick outputs: roll, pitch and
 * throttle. The inputs are a measured value with its reference, and an X/Y position. The
 * constructor picks rollScale, pitchScale and gain by AppContext.droneModel. Each pass, run()
 * reads that same field to pick an update method for roll and pitch, then derives throttle from
 * positionX. Setters feed inputs and getters read the latest outputs between passes; only running
 * is volatile. reset() restores the starting outputs and a centred position, and quit() ends the
 * loop after its current pass.
 */
package com.valdelix.macrochip.control;

import com.valdelix.baselibrary.model.DroneEnum;

import app.preview.AppContext;

public class DroneController extends Thread {
    private float measured;
    private float reference;
    private float gain = 0.02f;

    /**
     * positionX starts at 640, the centre the throttle step in run() measures against, so the
     * first pass gives the neutral throttle of 16.
     */
    private float positionX = 640f;
    private int throttle = 16;

    /**
     * These defaults hold only for models the constructor switch does not list. Listed models
     * replace rollScale with a whole number such as 100, so a roll error of 0.2 moves roll by 20
     * steps.
     */
    private float rollScale = 75f / 1000;
    private int rollValue = 63;

    /**
     * baseY is the pitch reference row; positionY starts equal to it, so every update method
     * starts pitch at 63.
     */
    private int baseY = 360;
    private float positionY = 360;
    private float pitchScale = 130f / 1000;
    private int pitchValue = 63;

    private volatile boolean running = true;

    public DroneController() {
        // The chosen gain and scales stay fixed for this instance; a later change of
        // AppContext.droneModel changes which update method run() calls but not these values.
        switch (AppContext.droneModel){
            case drone10:
                rollScale = 100f;
                pitchScale = 100f / 1000;
                gain = 0.03f;
                break;
            case drone15:
                rollScale = 100f;
                pitchScale = 180f / 1000;
                gain = 0.06f;
                break;
            case drone1:
            case drone2:
                rollScale = 70f;
                pitchScale = 80f / 1000;
                gain = 0.08f;
                break;
            case drone3:
                rollScale = 90f;
                pitchScale = 180f / 1000;
                gain = 0.03f;
                break;
            case drone11:
                rollScale = 65f;
                pitchScale = 80f / 1000;
                gain = 0.05f;
                break;
            case drone5:
                rollScale = 90f;
                pitchScale = 180f/1000;
                gain = 0.03f;
                break;
        }

    }

    public void quit() {
        running = false;
    }

    public void reset() {
        positionX = 640f;
        positionY = 360f;
        throttle = 16;
        pitchValue = 63;
        rollValue = 63;
    }

    public int getRollValue() {
        return rollValue;
    }

    public int getThrottle() {
        return throttle;
    }

    public int getPitchValue() {
        return pitchValue;
    }

    public void setExpo(int expo) {

    }

    public void setTrim(int trim) {

    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public void setReference(float reference) {
        this.reference = reference;
    }

    public void setMeasured(float measured) {
        this.measured = measured;
    }


    /**
     * An error inside ±0.09 counts as zero, then roll = 64 + error·rollScale, clamped to 44..82;
     * with rollScale 70 an error of 0.2 gives 64 + 14 = 78. Pitch has a 50-pixel dead band round
     * baseY and only the distance past it counts: positionY 200 gives 360 - 200 - 50 = 110, times
     * 0.08 is 8, so pitch is 55.
     */
    private void updateControlDrone1() {
        float error = measured - reference;
        if (Math.abs(error) < 0.09f) {
            error = 0f;
        }
        rollValue = 64 + (int) (error * rollScale);
        if (rollValue < 44) {
            rollValue = 44;
        } else if (rollValue > 82) {
            rollValue = 82;
        }

        float YError = baseY - positionY;
        if (Math.abs(YError) < 50) {
            pitchValue = 63;
        } else {
            if (YError > 0) {
                YError -= 50;
            } else {
                YError += 50;
            }
            pitchValue = 63 - (int) (YError * pitchScale);
        }

        if (pitchValue < 0) {
            pitchValue = 0;
        } else if (pitchValue > 127) {
            pitchValue = 127;
        }


    }


    /**
     * Same roll rule with a 0.08 dead band and the full 0..127 range. Pitch has no dead band, so
     * positionY 260 with pitchScale 0.1 gives 63 - 10 = 53, and any position below baseY pushes
     * pitch above 63.
     */
    private void updateControlDrone10() {
        float error = measured - reference;
        if (Math.abs(error) < 0.08f) {
            error = 0f;
        }
        rollValue = 64 + (int) (error * rollScale);
        if (rollValue < 0) {
            rollValue = 0;
        } else if (rollValue > 127) {
            rollValue = 127;
        }
        pitchValue = 63 - (int) ((baseY - positionY) * pitchScale);
        if (pitchValue < 0) {
            pitchValue = 0;
        } else if (pitchValue > 127) {
            pitchValue = 127;
        }
    }

    /**
     * Like updateControlDrone10 but roll is clamped to 24..102; with rollScale 100 an error of 0.5
     * gives 114, which is clamped to 102.
     */
    private void updateControlDrone15() {
        float error = measured - reference;
        if (Math.abs(error) < 0.08f) {
            error = 0f;
        }
        rollValue = 64 + (int) (error * rollScale);
        if (rollValue < 24) {
            rollValue = 24;
        } else if (rollValue > 102) {
            rollValue = 102;
        }

        pitchValue = 63 - (int) ((baseY - positionY) * pitchScale);
        if (pitchValue < 0) {
            pitchValue = 0;
        } else if (pitchValue > 127) {
            pitchValue = 127;
        }
    }

    /**
     * Also serves drone5, whose constructor constants match drone3's; with rollScale 90 an error
     * of 0.3 gives 64 + 27 = 91, just inside the clamp.
     */
    private void updateControlDrone3() {
        //rollValue 34 - 92
        float error = measured - reference;
        if (Math.abs(error) < 0.08f) {
            error = 0f;
        }
        rollValue = 64 + (int) (error * rollScale);
        if (rollValue < 34) {
            rollValue = 34;
        } else if (rollValue > 92) {
            rollValue = 92;
        }

        pitchValue = 63 - (int) ((baseY - positionY) * pitchScale);
        if (pitchValue < 0) {
            pitchValue = 0;
        } else if (pitchValue > 127) {
            pitchValue = 127;
        }
    }

    /**
     * The pitch computed here never reaches getPitchValue(), because run() sets pitchValue to 64
     * right after this call.
     */
    private void updateControlDrone11() {
        //rollValue 24 - 102
        float error = measured - reference;
        if (Math.abs(error) < 0.08f) {
            error = 0f;
        }
        rollValue = 64 + (int) (error * rollScale);
        if (rollValue < 24) {
            rollValue = 24;
        } else if (rollValue > 102) {
            rollValue = 102;
        }

        pitchValue = 63 - (int) ((baseY - positionY) * pitchScale);
        if (pitchValue < 0) {
            pitchValue = 0;
        } else if (pitchValue > 127) {
            pitchValue = 127;
        }

    }


    @Override
    public void run() {
        super.run();

        // Each pass sets model-specific roll and pitch, then throttle from positionX, then applies
        // the roll override; a model with no case below keeps its last roll and pitch.
        while (running) {
            //设定前后、左右舵量

            switch (AppContext.droneModel) {

                case drone10:
                    updateControlDrone10();
                    break;
                case drone15:
                    updateControlDrone15();
                    break;
                case drone1:
                case drone2:
                    updateControlDrone1();
                    break;
                case drone3:
                case drone5:
                    updateControlDrone3();
                    break;
                case drone11:
                    updateControlDrone11();
                    // drone11 always runs with pitch held at 64, whatever positionY is.
                    pitchValue = 64;
                    break;
            }

            //AD控制步骤
            float errorX = 640f - positionX;
            // Positions 500..780 (640 ± 140) leave throttle at 16. Outside that band, 70 is taken
            // off the distance: positionX 300 gives 340 - 70 = 270, times gain 0.03 is 8.1, so
            // throttle is 16 - 8 = 8.
            if (positionX >= 500 && positionX <= 780) {
                errorX = 0f;
            } else {
                if (errorX > 0) {
                    errorX = errorX - 70f;
                } else {
                    errorX += 70f;
                }
            }
            errorX = errorX * gain;

            // Throttle rises when positionX is right of the band and falls when it is left of it,
            // clamped to 0..32.
            int newThrottle = 16 - (int) errorX;
            if (newThrottle > 32) {
                newThrottle = 32;
            } else if (newThrottle < 0) {
                newThrottle = 0;
            }
            throttle = newThrottle;

            // Except on drone11, a scaled X error of 3 or more centres roll at 64, so a large
            // throttle correction replaces the roll computed above for that pass.
            if(AppContext.droneModel!=DroneEnum.drone11) {
                if (Math.abs(errorX) >= 3f) {
                    rollValue = 64;
                }
            }

            try {
                // Sets the 50 ms update rate; an interrupt is only logged and the loop continues
                // until quit().
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
