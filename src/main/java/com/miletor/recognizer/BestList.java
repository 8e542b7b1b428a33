/*
 * Collects scored recognition candidates and reports the top one. Callers add results, call
 * sortDescending so the highest score comes first, then read name, score, distance and angle from
 * index 0. On an empty list those readers return null, -1, -1 and 0. The two comparison counters
 * are only stored and returned.
 */
package com.miletor.recognizer;

import java.util.ArrayList;
import java.util.Collections;

public class BestList {
    private ArrayList<BestResult> _nBestList;
    private int _totalComparisons, _actualComparisons;

    public BestList() {
        _totalComparisons = 0;
        _actualComparisons = 0;
        _nBestList = new ArrayList<BestResult>();
    }

    public boolean isEmpty() {
        return (_nBestList.size() == 0);
    }

    public void addResult(String name, float score, float distance, float angle) {
        BestResult r = new BestResult(name, score, distance, angle);
        _nBestList.add(r);
    }

    /**
     * Order comes from BestResult.compareTo; Collections.sort is stable, so equal scores keep
     * insertion order.
     */
    public void sortDescending() {
        Collections.sort(_nBestList);
    }

    /**
     * Reads index 0 without sorting, so before sortDescending it returns the first added result.
     */
    public String getName() {
        String name = null;
        if (_nBestList.size() > 0) {
            BestResult r = _nBestList.get(0);
            name = r.getName();
        }
        return name;
    }

    public float getScore() {
        float score = -1.0f;
        if (_nBestList.size() > 0) {
            BestResult r = _nBestList.get(0);
            score = r.getScore();
        }
        return score;
    }

    public float getDistance() {
        float distance = -1.0f;
        if (_nBestList.size() > 0) {
            BestResult r = _nBestList.get(0);
            distance = r.getDistance();
        }
        return distance;
    }

    public float getAngle() {
        float angle = 0.0f;
        if (_nBestList.size() > 0) {
            BestResult r = _nBestList.get(0);
            angle = r.getAngle();
        }
        return angle;
    }

    public int getTotalComparisons() { return _totalComparisons; }
    public void setTotalComparisons(int n) { _totalComparisons = n; }

    public int getActualComparisons() { return _actualComparisons; }
    public void setActualComparisons(int n) { _actualComparisons = n; }

    public class BestResult implements Comparable<BestResult> {
        private String name;
        private float score;
        private float distance;
        private float angle;

        public BestResult(String name, float score, float distance, float angle) {
            this.name = name;
            this.score = score;
            this.distance = distance;
            this.angle = angle;
        }

        /**
         * Reversed order: a lower score compares as greater, e.g. scores 0.4 and 0.9 sort to 0.9
         * then 0.4; equal scores give 0.
         */
        @Override
        public int compareTo(BestResult another) {
            int result = 0;
            if (this.score < another.score)
                result = 1;
            else if (this.score > another.score)
                result = -1;
            return result;
        }

        public String getName() { return name; }
        public float getScore() { return score; }
        public float getDistance() { return distance; }
        public float getAngle() { return angle; }

        /**
         * Matches the -1 score that the BestList getters return for an empty list.
         */
        public boolean isEmpty() { return (score == -1.0f); }
    }
}
