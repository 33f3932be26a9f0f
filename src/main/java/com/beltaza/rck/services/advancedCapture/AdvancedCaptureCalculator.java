/*
 * Works out the next play's yard line, distance to go and down from the previous play's values on
 * a field whose size comes from the ruleset. Callers push previous- and next-play values through
 * the setters, then call the calculate methods, which read that shared state and call one another.
 * The distance and first-down results both depend on calculateNextPlayYardLine, and all three rely
 * on a gain/loss that is either stored or inferred from yard lines or distances. Each next-play
 * value can be marked finalized, after which its calculate method just returns the stored value.
 * Yard lines are turned into positions along the field, so the gap between two of them is plain
 * subtraction.
 */
package com.beltaza.rck.services.advancedCapture;

import com.beltaza.rck.model.Code;
import com.beltaza.rck.model.RuleSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AdvancedCaptureCalculator {
    /**
     * Sentinel that the binder turns into null when it reads a previous play's gain/loss or yard
     * line.
     */
    public static Integer NULL_PROXY_VALUE = -9999999;

    private Code previousPlaySquad;
    private Integer previousPlayYardLine;
    private Integer previousPlayDistanceToGo;
    private Integer previousPlayGainLoss;
    private Code previousPlayDown;
    private Integer nextPlayYardLine;
    private Integer nextPlayDistanceToGo;
    private Code nextPlayDown;
    /**
     * Maps a signed yard line to its position along the field. A negative line maps to its
     * absolute value and a positive line to twice the max minus itself, so with a max of 50, -10
     * maps to 10, 30 maps to 70, and both -50 and 50 map to 50. Zero is never a key.
     */
    private Map<Integer,Integer> yardLineIndexes = new HashMap<>();
    /**
     * Reverse lookup from position back to yard line; the middle position resolves to the positive
     * max.
     */
    private Map<Integer,Integer> yardLineIndexesInverse = new HashMap<>();
    /**
     * For these three flags, null or false means the matching calculate method derives its value,
     * and true makes it return the stored value unchanged.
     */
    private Boolean finalizeNextPlayYardLine;
    private Boolean finalizeNextPlayDistanceToGo;
    private Boolean finalizeNextPlayDown;
    /**
     * One-way latch: once set, the previous gain/loss is no longer derived from yard lines or
     * distances, and no method in this class clears it.
     */
    private boolean changedPreviousPlayGainLoss = false;
    private RuleSet ruleset;
    private int MAX_YARD_LINE_INDEX;
    private int MIDDLE_OF_THE_FIELD;
    private List<Code> downCodes;

    public AdvancedCaptureCalculator(RuleSet ruleset) {
        this.ruleset = ruleset;
        this.MAX_YARD_LINE_INDEX = this.ruleset.getMaxYardLine() * 2;
        this.MIDDLE_OF_THE_FIELD = this.ruleset.getMaxYardLine();

        // A mutable copy, so subList can take a prefix of it. subList throws if the ruleset's
        // number of downs is negative or above four, and its result is a view over this copy.
        this.downCodes =  new ArrayList<>(List.of(Code.CODE_DOWN_FIRST, Code.CODE_DOWN_SECOND, Code.CODE_DOWN_THIRD, Code.CODE_DOWN_FOURTH));

        // crop the extra downs if the ruleset uses fewer
        this.downCodes = this.downCodes.subList(0, ruleset.getNumberOfDowns());
        // Every calculate method looks yard lines up in these tables, so they are built here.
        populateYardLineIndexes();
    }

    /**
     * Fills keys from the min yard line up to one below the max, skipping 0. The inverse is built
     * from those entries before the end zones are added, and the final put makes the middle
     * position resolve to +max even if the loop mapped -max to it.
     */
    private void populateYardLineIndexes(){
        //fill out table for normal rulesets up until max yard line
        for (int i = ruleset.getMinYardLine(); i < ruleset.getMaxYardLine(); i++){
            if (i<0){
                this.yardLineIndexes.put(i, Math.abs(i));
            }
            if (i>0){
                this.yardLineIndexes.put(i, ruleset.getMaxYardLine()+ ruleset.getMaxYardLine() -i);
            }
        }

        for (Map.Entry<Integer, Integer> entry : this.yardLineIndexes.entrySet()){
            this.yardLineIndexesInverse.put(entry.getValue(), entry.getKey());
        }

        //put in either end zone, makes the logic easier to handle
        this.yardLineIndexes.put(-ruleset.getMaxYardLine(), ruleset.getMaxYardLine());
        this.yardLineIndexes.put(ruleset.getMaxYardLine(), ruleset.getMaxYardLine());
        this.yardLineIndexesInverse.put(ruleset.getMaxYardLine(), ruleset.getMaxYardLine());
    }

    public Code getPreviousPlaySquad() {
        return previousPlaySquad;
    }

    public void setPreviousPlaySquad(Code previousPlaySquad) { this.previousPlaySquad = previousPlaySquad; }

    public Integer getPreviousPlayYardLine() {
        return previousPlayYardLine;
    }

    public void setPreviousPlayYardLine(Integer previousPlayYardLine) {
        this.previousPlayYardLine = previousPlayYardLine;
    }

    public Integer getPreviousPlayDistanceToGo() {
        return this.previousPlayDistanceToGo;
    }

    public void setPreviousPlayDistanceToGo(Integer previousPlayDistanceToGo) {
        this.previousPlayDistanceToGo = previousPlayDistanceToGo;
    }

    public Integer getPreviousPlayGainLoss() { return this.previousPlayGainLoss; }

    public void setPreviousPlayGainLoss(Integer previousPlayGainLoss) { this.previousPlayGainLoss = previousPlayGainLoss; }

    public Code getPreviousPlayDown() {
        return this.previousPlayDown;
    }

    public void setPreviousPlayDown(Code previousPlayDown) { this.previousPlayDown = previousPlayDown; }

    public Integer getNextPlayYardLine() {
        return nextPlayYardLine;
    }

    /**
     * Rejects a line whose absolute value exceeds the max by throwing java.lang.Error rather than
     * an Exception; null clears the value.
     */
    public void setNextPlayYardLine(Integer nextPlayYardLine) throws Error {
        if (nextPlayYardLine != null && Math.abs(nextPlayYardLine) > ruleset.getMaxYardLine()){
            throw new Error(AdvancedCaptureError.YARD_LINE_OUT_OF_BOUNDS.toString());
        }
        this.nextPlayYardLine = nextPlayYardLine;
    }

    public Integer getNextPlayDistanceToGo() {
        return nextPlayDistanceToGo;
    }

    /**
     * Accepts null or a value inside the ruleset's inclusive min/max distance, and throws Error
     * for anything else.
     */
    public void setNextPlayDistanceToGo(Integer nextPlayDistanceToGo) throws Error {
        if (nextPlayDistanceToGo != null && (nextPlayDistanceToGo < ruleset.getMinDistanceToGo() || nextPlayDistanceToGo > ruleset.getMaxDistanceToGo())){
            throw new Error(AdvancedCaptureError.DISTANCE_OUT_OF_BOUNDS.toString());
        }
        this.nextPlayDistanceToGo = nextPlayDistanceToGo;
    }

    public Code getNextPlayDown() {
        return nextPlayDown;
    }

    public void setNextPlayDown(Code nextPlayDown) {
        this.nextPlayDown = nextPlayDown;
    }

    private Boolean getFinalizeNextPlayYardLine() { return this.finalizeNextPlayYardLine; }

    public void setFinalizeNextPlayYardLine(Boolean finalizeNextPlayYardLine) {
        this.finalizeNextPlayYardLine = finalizeNextPlayYardLine;
    }

    private Boolean getFinalizeNextPlayDistanceToGo() { return this.finalizeNextPlayDistanceToGo; }

    public void setFinalizeNextPlayDistanceToGo(Boolean finalizeNextPlayDistanceToGo) {
        this.finalizeNextPlayDistanceToGo = finalizeNextPlayDistanceToGo;
    }

    private Boolean getFinalizeNextPlayDown() {
        return this.finalizeNextPlayDown;
    }

    public void setFinalizeNextPlayDown(Boolean finalizeNextPlayDown) {
        this.finalizeNextPlayDown = finalizeNextPlayDown;
    }

    private boolean getChangedPreviousPlayGainLoss(){
        return this.changedPreviousPlayGainLoss;
    }

    public void setChangedPreviousPlayGainLoss(){
        this.changedPreviousPlayGainLoss = true;
    }

    /**
     * Signed position difference, next minus previous: previous -20 (position 20) and next -35
     * (position 35) give 15. Both lines must be keys of the position map, because the lookups are
     * unboxed.
     */
    public Integer calculateDistanceBetweenYardLines(){
        if (this.nextPlayYardLine == null){
            // no next yard line, so no distance
            return null;
        }
        else if(getPreviousPlayYardLine() != null && this.nextPlayYardLine != null){
            return yardLineIndexes.get(this.nextPlayYardLine) - yardLineIndexes.get(getPreviousPlayYardLine());
        }
        return null;
    }

    // returns 0 when the start or the resulting yard line is not on the field
    private Integer addToYardLine(int initialYardLineValue, int amountToAdd) {
        // 0 can mark failure because 0 is never a yard-line key, so no real result equals it.
        if (!yardLineIndexes.containsKey(initialYardLineValue)) return 0;

        // With a max of 50, starting at -10 (position 10) and adding 15 gives position 25, which
        // resolves to -25. Adding 95 gives position 105, which no yard line has, so 0 is returned.
        int index = yardLineIndexes.get(initialYardLineValue) + amountToAdd;

        if (!yardLineIndexes.containsValue(index)) return 0;

        return yardLineIndexesInverse.get(index);
    }

    /**
     * Unless finalized, moves the previous yard line by the previous gain/loss, or keeps it when
     * that gain/loss is unknown. The result is null when it falls outside the position map.
     */
    public Integer calculateNextPlayYardLine(){
        if (this.getFinalizeNextPlayYardLine() != null && this.getFinalizeNextPlayYardLine()){
            return this.getNextPlayYardLine();
        }

        //the previous play gain loss may change, so make sure to pull it each time
        Integer previousGainLoss = calculatePreviousPlayGainLoss();

        if (this.getPreviousPlayYardLine() != null) {
            Integer outVal;
            if (previousGainLoss == null){
                outVal = this.getPreviousPlayYardLine();
            } else {
                outVal = addToYardLine(this.getPreviousPlayYardLine(), previousGainLoss);
            }

            // With a known previous yard line, this null makes calculateNextPlayIsFirstDown return
            // true and calculateNextPlayDistanceToGo return the default distance.
            if (outVal == 0) return null;
            else return outVal;

        }
        else if (this.getPreviousPlayYardLine() != null && this.getNextPlayDistanceToGo() != null && this.getPreviousPlayDistanceToGo() != null){
            Integer outVal = addToYardLine(this.getPreviousPlayYardLine(), this.getPreviousPlayDistanceToGo() - this.getNextPlayDistanceToGo());
            if (outVal == 0){
                return null;
            }
            return outVal;
        }

        return null;
    }

    /**
     * Unless finalized, returns the previous distance unchanged after a special-squad play.
     * Otherwise it subtracts the previous gain/loss from the previous distance, resets it or caps
     * it, and returns the result.
     */
    public Integer calculateNextPlayDistanceToGo(){
        if (this.getFinalizeNextPlayDistanceToGo() != null && this.getFinalizeNextPlayDistanceToGo()){
            return this.getNextPlayDistanceToGo();
        }

        if (getPreviousPlaySquad() == Code.CODE_SQUAD_SPECIAL){
            return this.getPreviousPlayDistanceToGo();
        }

        Integer previousGainLoss = calculatePreviousPlayGainLoss();

        // The yard-line fallback runs only while the gain/loss hasn't been set by hand. After
        // that, a null gain/loss is kept and the previous distance is used as it is.
        if (!this.getChangedPreviousPlayGainLoss() && previousGainLoss == null) {
            //fall back to the distance between the yard lines
            previousGainLoss = calculateDistanceBetweenYardLines();
            // no gain loss could be calculated, keep the current value
            if (previousGainLoss == null) {
                return this.getNextPlayDistanceToGo();
            }
        }

        if (getPreviousPlayDistanceToGo() == null){
            // previous play distance is not known yet
            return null;
        } else if (this.getNextPlayDown() != null && this.getNextPlayDown() == Code.CODE_DOWN_FIRST){
            // Checks the stored next down, not the result of calculateNextPlayDown.
            return ruleset.getDefaultDistanceToGo();
        } else {
            //calculated by prev distance - prev gain loss
            Integer outVal;
            if (previousGainLoss == null){
                outVal = getPreviousPlayDistanceToGo();
            } else {
                outVal = this.getPreviousPlayDistanceToGo() - previousGainLoss;
            }
            // A gain that covers the distance, e.g. 10 - 12 = -2, resets the distance to the
            // ruleset default.
            if (outVal < 1){
                outVal = ruleset.getDefaultDistanceToGo();
            }
            Integer nextYardLine = calculateNextPlayYardLine();
            if (nextYardLine != null){
                //this limits the distance to the remaining yard line values of the field
                return Math.min(this.MAX_YARD_LINE_INDEX - yardLineIndexes.get(nextYardLine), outVal);
            } else if (getPreviousPlayYardLine() != null && nextYardLine == null){
                // The moved yard line fell outside the position map, so a fresh default distance
                // is used.
                return ruleset.getDefaultDistanceToGo();
            } else {
                // Reached only when no previous yard line is known; the result is then clamped to
                // the ruleset max.
                if (outVal > ruleset.getMaxDistanceToGo()){
                    return ruleset.getMaxDistanceToGo();
                } else {
                    return outVal;
                }
            }
        }
    }

    /**
     * Unless finalized, gives the first down when a first down is earned and otherwise the down
     * after the previous one.
     */
    public Code calculateNextPlayDown(){
        if (this.getFinalizeNextPlayDown() != null && this.getFinalizeNextPlayDown()){
            return this.getNextPlayDown();
        }

        if (isFirstDown()){
            return downCodes.get(0);
        } else {
            return this.incrementDown();
        }
    }

    /**
     * Picks the down code whose id is one above the previous down's, so the previous down must be
     * set. If none matches, e.g. after the last down in the cropped list, it wraps back to the
     * first down.
     */
    private Code incrementDown() {
        List<Code> filteredDowns = downCodes.stream()
                .filter(code -> code.getId() == getPreviousPlayDown().getId() + 1)
                .collect(Collectors.toList());

        if (filteredDowns.isEmpty()) {
            return downCodes.get(0);
        } else {
            return filteredDowns.get(0);
        }
    }

    /**
     * An unknown (null) result counts as not a first down.
     */
    private boolean isFirstDown() {
        return (this.calculateNextPlayIsFirstDown() != null && this.calculateNextPlayIsFirstDown());
    }

    /**
     * True when the next down was fixed to first. Otherwise, if the previous distance and the
     * stored (not derived) gain/loss are both known, it is a first down when the yard line left
     * the map or the gain covered the distance (10 - 10 = 0 counts). Without them it falls back on
     * the next yard line, and returns null when that is unknown too.
     */
    public Boolean calculateNextPlayIsFirstDown(){
        if (this.getFinalizeNextPlayDown() != null && this.getFinalizeNextPlayDown() && this.getNextPlayDown() == Code.CODE_DOWN_FIRST){
            return true;
        } else if (this.getPreviousPlayDistanceToGo() != null && this.getPreviousPlayGainLoss() != null) {
            if (this.getPreviousPlayYardLine() != null && calculateNextPlayYardLine() == null) {
                return true;
            }
            return this.getPreviousPlayDistanceToGo() - this.getPreviousPlayGainLoss() <= 0;
        } else {
            Integer nextYardLine = calculateNextPlayYardLine();
            if (nextYardLine != null) {
                return this.MAX_YARD_LINE_INDEX - yardLineIndexes.get(nextYardLine) <= 0;
            } else {
                return null;
            }
        }
    }

    /**
     * Prefers a stored value. While none is stored and nothing has been set by hand, it derives
     * one from the yard-line position difference, or else from previous minus next distance (10 -
     * 4 = 6). It reads the stored next yard line, not the calculated one, so it never calls back
     * into calculateNextPlayYardLine.
     */
    private Integer calculatePreviousPlayGainLoss(){
        if (getPreviousPlayGainLoss() == null && getPreviousPlayYardLine() == null){
            // not set and cant be calculated
            return null;
        }
        else if (getPreviousPlayGainLoss() == null && !getChangedPreviousPlayGainLoss()){
            if (this.getPreviousPlayYardLine() != null && getNextPlayYardLine() != null){
                return this.calculateDistanceBetweenYardLines();
            } else if (getPreviousPlayDistanceToGo() != null && getNextPlayYardLine() != null){
                return getPreviousPlayDistanceToGo() - yardLineIndexes.get(getNextPlayYardLine());
            } else if (getPreviousPlayDistanceToGo() != null && getNextPlayDistanceToGo() != null){
                return getPreviousPlayDistanceToGo() - getNextPlayDistanceToGo();
            } else {
                return getPreviousPlayGainLoss();
            }
        } else {
            //may be previously set or not enough info to calculate. either return the previously set value or null
            return getPreviousPlayGainLoss();
        }
    }

    /**
     * Clamps a gain/loss into the range getMinMaxGain allows from the given yard line; a null
     * value or a null yard line passes through unchanged.
     */
    public Integer fixGainLossGreaterThanAvailableYards(Integer gainLoss, Integer yardLine){
        Integer outVal = gainLoss;
        if (gainLoss != null && yardLine != null){
            MinMaxGainLoss minMaxGainLoss = getMinMaxGain(yardLine);
            if (gainLoss < minMaxGainLoss.getMinGainLoss()){
                outVal = minMaxGainLoss.getMinGainLoss();
            } else if (gainLoss > minMaxGainLoss.getMaxGainLoss()) {
                outVal = minMaxGainLoss.getMaxGainLoss();
            }
        }
        return outVal;
    }

    /**
     * Stores the yard-line difference as the previous gain/loss, so it stays once the next yard
     * line is known. Skipped after a special-squad play or once the gain/loss has been set by
     * hand, and leaves the value alone when either yard line is missing.
     */
    public void updatePreviousPlayGainLossAfterNextPlayYardline(){

        if (this.getPreviousPlaySquad() == Code.CODE_SQUAD_SPECIAL){
            return;
        }

        if(!getChangedPreviousPlayGainLoss()){
            Integer outVal = calculateDistanceBetweenYardLines();
            if (outVal !=null){
                this.previousPlayGainLoss = outVal;
            }
        }
    }

    /**
     * Narrows the ruleset's gain/loss range to what the field allows from this yard line. On the
     * negative side the loss is limited to the yard line and the gain is cut by its distance, e.g.
     * at -10 with a ruleset max gain of 100 the range is -10 to 90. At 0 or above, the gain is
     * capped at the yard line and the minimum is raised by it.
     */
    public MinMaxGainLoss getMinMaxGain(Integer yardline){
        if (yardline == null){
            return new MinMaxGainLoss(ruleset.getMinGainLoss(), ruleset.getMaxGainLoss());
        }

        int minGainLoss = ruleset.getMinGainLoss();
        int maxGainLoss = ruleset.getMaxGainLoss();

        if (yardline < 0 ){
            minGainLoss = yardline;
            maxGainLoss = maxGainLoss - Math.abs(yardline);
        } else {
            minGainLoss = minGainLoss + yardline;
            maxGainLoss = yardline;
        }

        return new MinMaxGainLoss(minGainLoss, maxGainLoss);

    }

    /**
     * Immutable pair of gain/loss bounds returned by getMinMaxGain.
     */
    public static class MinMaxGainLoss {
        private final Integer minGainLoss;
        private final Integer maxGainLoss;

        public MinMaxGainLoss(Integer minGainLoss, Integer maxGainLoss) {
            this.minGainLoss = minGainLoss;
            this.maxGainLoss = maxGainLoss;
        }

        public Integer getMinGainLoss() {
            return minGainLoss;
        }

        public Integer getMaxGainLoss() {
            return maxGainLoss;
        }
    }
}
