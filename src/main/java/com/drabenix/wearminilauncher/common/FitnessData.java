/*
 * Holds step, calorie, distance and time counts and converts them to and from a small JSON object
 * with those four keys.
 */
package com.drabenix.wearminilauncher.common;

import org.json.JSONException;
import org.json.JSONObject;

public class FitnessData {
    public int steps;
    public float calories;
    public float distances;
    public int times;

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("steps", steps);
            jsonObject.put("calories", calories);
            jsonObject.put("distances", distances);
            jsonObject.put("times", times);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Missing keys read as 0, and text that is not a JSON object gives an all-zero result instead
     * of an exception.
     */
    public static FitnessData parse(String value) {
        FitnessData fitnessData = new FitnessData();
        try {
            JSONObject jsonObject = new JSONObject(value);
            fitnessData.steps = jsonObject.optInt("steps", 0);
            fitnessData.calories = (float) jsonObject.optDouble("calories", 0);
            fitnessData.distances = (float) jsonObject.optDouble("distances", 0);
            fitnessData.times = jsonObject.optInt("times", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fitnessData;
    }
}
