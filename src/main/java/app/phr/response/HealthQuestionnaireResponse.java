/*
 * Reads fourteen questionnaire answers from flat keys of the reply into a QuestionnaireAnswers
 * object and flags whether every one of them was filled in. parseData builds the object and sets
 * complete in one pass. The per-field getters and getAnswers all read that same object, so they
 * depend on parseData having run first.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

public class HealthQuestionnaireResponse extends ApiResponse {
    private QuestionnaireAnswers answers;
    private boolean complete;

    public HealthQuestionnaireResponse(String json) {
        super(json);
    }

    /**
     * Each call builds a fresh QuestionnaireAnswers, so answers never mixes values from two
     * parses.
     */
    @Override
    protected void parseData(JSON json) {
        answers = new QuestionnaireAnswers();
        answers.age = json.key("age").stringValue();
        answers.gender = json.key("gender").stringValue();
        answers.smoking = json.key("smoking").stringValue();
        answers.hdl = json.key("hdl").stringValue();
        answers.waistCircum = json.key("waist_circum").stringValue();
        answers.muscleSoreAndWorkOverload = json.key("muscles_soreand_work_over_load").stringValue();
        answers.eyesUncomfortableAndWorkOverload = json.key("eyes_uncomfortable_and_work_over_load").stringValue();
        answers.bloodSys = json.key("blood_sys").stringValue();
        answers.bloodDia = json.key("blood_dia").stringValue();
        answers.acSugar = json.key("ac_sugar").stringValue();
        answers.triacylglycerol = json.key("triacylglycerol").stringValue();
        answers.totalCholesterol = json.key("total_cholesterol").stringValue();
        answers.healthExamination = json.key("health_examination").stringValue();
        answers.briefSymptomRatingScale = json.key("brief_symptom_rating_scale").stringValue();
        // complete is true only when all fourteen strings are non-empty. For example, a reply with
        // every answer set except an empty hdl yields false. The test calls isEmpty on each value,
        // so it expects stringValue to have produced a string for every key.
        if (answers.age.isEmpty() || answers.gender.isEmpty() || answers.smoking.isEmpty() ||  answers.hdl.isEmpty()
                || answers.waistCircum.isEmpty() || answers.muscleSoreAndWorkOverload.isEmpty() || answers.eyesUncomfortableAndWorkOverload.isEmpty()
                || answers.bloodSys.isEmpty() || answers.bloodDia.isEmpty() || answers.acSugar.isEmpty() || answers.triacylglycerol.isEmpty()
                || answers.totalCholesterol.isEmpty() || answers.healthExamination.isEmpty() || answers.briefSymptomRatingScale.isEmpty()) {
            complete = false;
        } else {
            complete = true;
        }
    }

    public String getAcSugar() {
        return answers.acSugar;
    }

    public String getAge() {
        return answers.age;
    }

    public String getBloodDia() {
        return answers.bloodDia;
    }

    public String getBloodSys() {
        return answers.bloodSys;
    }

    public String getBriefSymptomRatingScale() {
        return answers.briefSymptomRatingScale;
    }

    /**
     * Returns the live object. Its fields are public, and changing them afterwards does not update
     * complete, which was fixed when parseData ran.
     */
    public QuestionnaireAnswers getAnswers() {
        return answers;
    }

    public String getHealthExamination() {
        return answers.healthExamination;
    }

    public String getEyesUncomfortableAndWorkOverload() {
        return answers.eyesUncomfortableAndWorkOverload;
    }

    public String getGender() {
        return answers.gender;
    }

    public String getHdl() {
        return answers.hdl;
    }

    public String getMuscleSoreAndWorkOverload() {
        return answers.muscleSoreAndWorkOverload;
    }

    public String getSmoking() {
        return answers.smoking;
    }

    public String getTotalCholesterol() {
        return answers.totalCholesterol;
    }

    public String getTriacylglycerol() {
        return answers.triacylglycerol;
    }

    public String getWaistCircum() {
        return answers.waistCircum;
    }

    /**
     * Reflects only the emptiness test made during parsing, not whether the values are valid
     * numbers or choices.
     */
    public boolean isComplete() {
        return complete;
    }

    /**
     * Public mutable holder. Unlike RiskInput its fields start as null, and parseData assigns
     * every one of them.
     */
    public static class QuestionnaireAnswers {
        public String age;
        public String gender;
        public String hdl;
        public String smoking;
        public String waistCircum;
        public String muscleSoreAndWorkOverload;
        public String eyesUncomfortableAndWorkOverload;
        public String bloodSys;
        public String bloodDia;
        public String acSugar;
        public String triacylglycerol;
        public String healthExamination;
        public String totalCholesterol;
        public String briefSymptomRatingScale;
    }
}
