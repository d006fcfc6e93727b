package io.talradex.customer.models;

/**
 * One support ticket of contact.us get_issue_history.
 */
public class Issue_model {

    private String date_time;
    private String description;
    private String issue_id;
    private String status;
    private String subject;
    private String response;

    public String getDate_time() {
        return date_time;
    }

    public String getDescription() {
        return description;
    }

    public String getIssue_id() {
        return issue_id;
    }

    public String getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public String getResponse() {
        return response;
    }
}
