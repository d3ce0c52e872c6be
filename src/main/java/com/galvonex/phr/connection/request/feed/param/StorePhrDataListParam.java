/*
 * Abstract RequestParam with no members of its own. It nests StepsData, a plain mutable record for
 * one step reading: step count, calories, pulse, a note, a source and a generation date kept as a
 * string. StepsData has no JSON form here. Callers read its values through the getters, and each
 * setter overwrites one field without validation.
 */
package com.galvonex.phr.connection.request.feed.param;

public abstract class StorePhrDataListParam implements RequestParam {

    /**
     * steps, cal and pulse are plain ints with no range checks, and genDate stays a string that is
     * never parsed here.
     */
    public static class StepsData {

        private String note;
        private String source;
        private String genDate;
        private int steps;
        private int cal;
        private int pulse;

        /**
         * The three ints come first and the strings after. Because steps, cal and pulse are all
         * int, passing them in the wrong order still compiles.
         */
        public StepsData(int steps, int cal, int pulse, String note, String source, String genDate) {
            this.steps = steps;
            this.cal = cal;
            this.pulse = pulse;
            this.note = note;
            this.source = source;
            this.genDate = genDate;
        }

        public int getCal() {
            return cal;
        }

        public String getGenDate() {
            return genDate;
        }

        public String getNote() {
            return note;
        }

        public int getPulse() {
            return pulse;
        }

        public String getSource() {
            return source;
        }

        public int getSteps() {
            return steps;
        }

        public void setCal(int cal) {
            this.cal = cal;
        }

        public void setGenDate(String genDate) {
            this.genDate = genDate;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setPulse(int pulse) {
            this.pulse = pulse;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setSteps(int steps) {
            this.steps = steps;
        }

        /**
         * Lists the fields in constructor argument order, with the strings quoted.
         */
        @Override
        public String toString() {
            return "StepsData{" +
                    "steps=" + steps +
                    ", cal=" + cal +
                    ", pulse=" + pulse +
                    ", note='" + note + '\'' +
                    ", source='" + source + '\'' +
                    ", genDate='" + genDate + '\'' +
                    '}';
        }
    }
}
