/*
 * Carries only a public success flag, so subscribers learn the outcome but get no result data.
 */
package event;

/**
 * Result of GET_LAST_BRIEF_SYMPTOM_RATING_SCALE_RESULT.
 */
public class LastBriefSymptomRatingScaleResultEvent {
    public boolean success;

    public LastBriefSymptomRatingScaleResultEvent(boolean success) {
        this.success = success;
    }
}
