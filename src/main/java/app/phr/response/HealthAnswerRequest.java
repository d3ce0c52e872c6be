/*
 * Reads the first element of the health_answer array into a HealthAnswer whose fields are all
 * strings. It then marks the result valid when age, gender, weight and height were all present.
 * Integers, doubles and booleans are each turned into text by string concatenation, so weight 65
 * becomes "65.0", age 40 becomes "40" and a true smoking flag becomes "true". Keys holding null
 * are skipped and leave their field null, which the getters return unchanged.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class HealthAnswerRequest extends ApiResponse {

	private HealthAnswer	answer;
	/**
	 * Set only by parseData; false until then, and false whenever any of the four core
	 * measurements is missing.
	 */
	private boolean			valid;

	public HealthAnswerRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {

		// A fresh holder per parse, so no value from an earlier response survives.
		answer = new HealthAnswer();

		JSON health = json.key("health_answer").index(0);

		if (!health.key("age").isNull()) {
			answer.age = "" + health.key("age").intValue();
		}
		if (!health.key("gender").isNull()) {
			answer.gender = "" + health.key("gender").intValue();
		}
		if (!health.key("weight").isNull()) {
			// Weight, height and waist circumference are read as doubles, so whole numbers still
			// gain a trailing .0 in their string form.
			answer.weight = "" + health.key("weight").doubleValue();
		}
		if (!health.key("height").isNull()) {
			answer.height = "" + health.key("height").doubleValue();
		}
		if (!health.key("waistcircum").isNull()) {
			answer.waistCircum = "" + health.key("waistcircum").doubleValue();
		}
		if (!health.key("hdl").isNull()) {
			answer.hdl = "" + health.key("hdl").intValue();
		}
		if (!health.key("ldl").isNull()) {
			answer.ldl = "" + health.key("ldl").intValue();
		}
		if (!health.key("total_cholesterol").isNull()) {
			answer.totalCholesterol = "" + health.key("total_cholesterol").intValue();
		}
		if (!health.key("triacylglycerol").isNull()) {
			answer.triacylglycerol = "" + health.key("triacylglycerol").intValue();
		}
		// From here on the answers are booleans, stored as the strings true or false.
		if (!health.key("smoking").isNull()) {
			answer.smoking = "" + health.key("smoking").booleanValue();
		}
		if (!health.key("diabetes").isNull()) {
			answer.diabetes = "" + health.key("diabetes").booleanValue();
		}
		if (!health.key("family_history").isNull()) {
			answer.familyHistory = "" + health.key("family_history").booleanValue();
		}
		if (!health.key("health_examination").isNull()) {
			answer.healthExamination = "" + health.key("health_examination").booleanValue();
		}
		if (!health.key("taking_high_blood_pressure_drugs").isNull()) {
			answer.takingHighBloodPressureDrugs = "" + health.key("taking_high_blood_pressure_drugs").booleanValue();
		}
		if (!health.key("muscles_soreand_work_over_load").isNull()) {
			answer.musclesSoreAndWorkOverload = "" + health.key("muscles_soreand_work_over_load").booleanValue();
		}
		if (!health.key("eyes_uncomfortable_and_work_over_load").isNull()) {
			answer.eyesUncomfortableAndWorkOverload = "" + health.key("eyes_uncomfortable_and_work_over_load").booleanValue();
		}
		// Concatenating a number onto an empty string never yields an empty result, so the length
		// checks pass whenever the null checks do. Validity therefore rests on the four keys being
		// non-null, and optional answers such as hdl or smoking play no part.
		if (answer.age!=null && answer.gender!=null && answer.weight!=null && answer.height!=null && answer.age.length()>0 && answer.gender.length()>0 && answer.weight.length()>0 && answer.height.length()>0) {
			valid = true;
		} else {
			valid = false;
		}
	}

	public String getAge() {
		return answer.age;
	}

	public String getDiabetes() {
		return answer.diabetes;
	}

	public String getEyesUncomfortable() {
		return answer.eyesUncomfortableAndWorkOverload;
	}

	public String getFamilyHistory() {
		return answer.familyHistory;
	}

	public String getGender() {
		return answer.gender;
	}

	public String getHdl() {
		return answer.hdl;
	}

	public String getHealthExamination() {
		return answer.healthExamination;
	}

	public String getHeight() {
		return answer.height;
	}

	public String getLdl() {
		return answer.ldl;
	}

	public String getMusclesSoreAndWorkOverload() {
		return answer.musclesSoreAndWorkOverload;
	}

	public String getSmoking() {
		return answer.smoking;
	}

	public String getTakingHighBloodPressureDrugs() {
		return answer.takingHighBloodPressureDrugs;
	}

	public String getTotalCholesterol() {
		return answer.totalCholesterol;
	}

	public String getTriacylglycerol() {
		return answer.triacylglycerol;
	}

	public String getWaistCircum() {
		return answer.waistCircum;
	}

	public String getWeight() {
		return answer.weight;
	}

	public boolean isValid() {
		return valid;
	}


	
	/**
	 * Holder with public string fields, all null until filled from the response.
	 */
	public static class HealthAnswer {

		public String	age;
		public String	gender;
		public String	height;
		public String	weight;

		public String	waistCircum;
		public String	hdl;
		public String	ldl;
		public String	totalCholesterol;
		public String	triacylglycerol;
		public String	smoking;
		public String	diabetes;
		public String	familyHistory;
		public String	healthExamination;
		public String	takingHighBloodPressureDrugs;
		public String	musclesSoreAndWorkOverload;
		public String	eyesUncomfortableAndWorkOverload;
	}
}
