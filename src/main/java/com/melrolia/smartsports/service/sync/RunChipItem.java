/*
 * Mutable holder for one run's figures, in two groups: motion figures (distance, speeds, pace,
 * step rate and stride, steps, calorie) and sole sensor figures (offsets, forces and four
 * deformation degrees). The unit comments on each field set the scale callers must use.
 */
package com.melrolia.smartsports.service.sync;

public class RunChipItem {
    //FitData calculated
    float distance;/*m*/
    /**
     * Speeds are whole centimetres per second while distance is float metres, so a speed of 2.5
     * m/s is stored as 250.
     */
    int avgSpeed;/*cm/s,speed*/
    int maxSpeed;/*cm/s*/
    int minSpeed;/*cm/s*/
    /**
     * A pace, not a speed: it grows as the runner slows. For example, an avgSpeed of 300 cm/s
     * covers 500 m in 500 / 3, about 166.7 s.
     */
    float avgVelocity;/*s/500m,velocity*/
    int stepFreq;/*step/min*/
    float stepStride;/*m*/
    /**
     * Steps and calorie carry no unit comment, so their scale comes from whoever sets them.
     */
    int steps;
    float calorie;
	
    /**
     * Getters and setters only copy values: a setter stores any number, negative or zero included,
     * without checks or unit conversion.
     */
    public int getSteps() {
        return steps;
    }
	
    public void setSteps(int value) {
        this.steps = value;
    }
	
    public float getDistance() {
        return distance;
    }
	
    public void setDistance(float value) {
        this.distance = value;
    }
    public float getCalorie() {
        return calorie;
    }
    public void setCalorie(float calorie) {
    		this.calorie = calorie;
    }

    /**
     * cm/s
     */
    public int getAvgSpeed() {
		return avgSpeed;
	}
	public void setAvgSpeed(int avgSpeed) {
		this.avgSpeed = avgSpeed;
	}
	/**
	 * cm/s
	 */
	public int getMaxSpeed() {
		return maxSpeed;
	}
	public void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	/**
	 * cm/s
	 */
	public int getMinSpeed() {
		return minSpeed;
	}
	public void setMinSpeed(int minSpeed) {
		this.minSpeed = minSpeed;
	}
	public float getAvgVelocity() {
		return avgVelocity;
	}
	public void setAvgVelocity(float avgVelocity) {
		this.avgVelocity = avgVelocity;
	}
	/**
	 * step/min
	 */
	public int getStepFreq() {
		return stepFreq;
	}
	public void setStepFreq(int stepFreq) {
		this.stepFreq = stepFreq;
	}
	public float getStepStride() {
		return stepStride;
	}
	public void setStepStride(float stepStride) {
		this.stepStride = stepStride;
	}
    
    //FitChip land out sole
    float maxOffSet;/*mm*/
    float avgOffSet;/*mm*/
    
    /**
     * Force is a whole number of grams, while the offsets above are float millimetres.
     */
    int avgForce;/*g*/
    int maxForce;/*g*/
    
    /**
     * No range is kept for these degrees; any int is stored as given.
     */
    int footInD;/*Inside sole deformation degree*/
    int footOutD;/*Outside sole deformation degree*/
    int footFrontD;/*Front sole deformation degree*/
    int footTailD;/*Tail sole deformation degree*/
    public float getAvgOffSet() {
        return avgOffSet;
    }
    public void setAvgOffSet(float value) {
        this.avgOffSet = value;
    }
    public float getMaxOffSet() {
        return maxOffSet;
    }
    public void setMaxOffSet(float value) {
        this.maxOffSet = value;
    }
    public int getAvgForce() {
        return avgForce;
    }
    public void setAvgForce(int value) {
        this.avgForce = value;
    }
    public int getMaxForce() {
        return maxForce;
    }
    public void setMaxForce(int value) {
        this.maxForce = value;
    }
    public int getFootInD() {
        return footInD;
    }
    public void setFootInD(int value) {
        this.footInD = value;
    }
    public int getFootOutD() {
        return footOutD;
    }
    public void setFootOutD(int value) {
        this.footOutD = value;
    }
    public int getFootFrontD() {
        return footFrontD;
    }
    public void setFootFrontD(int value) {
        this.footFrontD = value;
    }
    public int getFootTailD() {
        return footTailD;
    }
    public void setFootTailD(int value) {
        this.footTailD = value;
    }
}
