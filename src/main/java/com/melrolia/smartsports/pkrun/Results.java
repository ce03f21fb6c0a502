package com.melrolia.smartsports.pkrun;

/**
 * One entry of the "Result" array of the server's finish reply, with the fields of Result.
 */
public class Results extends Result {

    public String get_id() {
        return _id;
    }

    public String getName() {
        return Name;
    }

    public int getGender() {
        return Gender;
    }

    public String getPhoto() {
        return Photo;
    }

    public int getSteps() {
        return Steps;
    }

    public int getStepsFreq() {
        return StepsFreq;
    }

}
