/*
 * A mutable holder of one login answer's agent fields. Every field except mlsIds has a setter.
 * mlsIds starts as an empty list and has no setter, so entries are added through the list that
 * getMlsIds returns. MlsId is a fixed id and name pair built once and never changed. Unset strings
 * stay null and brandedUserCount stays 0.
 */
package com.aldevex.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent a login answer describes, with the answer's status.
 */
public class AgentInfo {

    /**
     * One MLS the agent belongs to.
     */
    public static class MlsId {
        /**
         * Both values are final and set only by the constructor, so an MlsId never changes after
         * it is made.
         */
        private final String id;
        private final String name;

        public MlsId(final String id, final String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    private String status;
    private String errorMessage;
    private String username;
    /**
     * agentID and numericAgentId are separate fields with separate setters; nothing here keeps
     * them in step.
     */
    private String agentID;
    private String numericAgentId;
    /**
     * Made empty when the object is created, so getMlsIds is non-null unless something replaces
     * the field from outside the class.
     */
    private List<MlsId> mlsIds = new ArrayList<>();
    private String role;
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String apiToken;
    private String searchContext;
    private String uuid;
    private String phpSessionId;
    /**
     * An int, so an answer that never sets it reads as 0, not as missing.
     */
    private int brandedUserCount;

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(final String agentID) {
        this.agentID = agentID;
    }

    public String getNumericAgentId() {
        return numericAgentId;
    }

    public void setNumericAgentId(final String numericAgentId) {
        this.numericAgentId = numericAgentId;
    }

    /**
     * This returns the stored list itself, so adding to or clearing it changes this object
     * directly.
     */
    public List<MlsId> getMlsIds() {
        return mlsIds;
    }

    public String getRole() {
        return role;
    }

    public void setRole(final String role) {
        this.role = role;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(final String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(final String apiToken) {
        this.apiToken = apiToken;
    }

    public String getSearchContext() {
        return searchContext;
    }

    public void setSearchContext(final String searchContext) {
        this.searchContext = searchContext;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public String getPhpSessionId() {
        return phpSessionId;
    }

    public void setPhpSessionId(final String phpSessionId) {
        this.phpSessionId = phpSessionId;
    }

    public int getBrandedUserCount() {
        return brandedUserCount;
    }

    public void setBrandedUserCount(final int brandedUserCount) {
        this.brandedUserCount = brandedUserCount;
    }
}
