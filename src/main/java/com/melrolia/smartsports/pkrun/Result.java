package com.melrolia.smartsports.pkrun;

/**
 * This player's result in the finish upload. Field names are the JSON keys; Results reads the
 * same fields from the server's ranking.
 */
public class Result {

    protected String _id;
    protected String Name;
    protected int Gender;
    protected String Photo;
    protected int Steps;
    protected int StepsFreq;

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public void setSteps(int steps) {
        Steps = steps;
    }

    public void setStepsFreq(int stepsFreq) {
        StepsFreq = stepsFreq;
    }

}
