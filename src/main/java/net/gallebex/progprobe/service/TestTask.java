/*
 * Holds one locally stored task's fields, set once by the constructor and exposed through getters
 * with no setters. Every field is boxed, so any of them may be null where a value is absent.
 */
package net.gallebex.progprobe.service;

import java.sql.Timestamp;
import java.util.Map;

/**
 * One task as stored in the local task table: the server's execution and the script it runs.
 */
public class TestTask {

    /**
     * Row id in the local table, distinct from the server's task id.
     */
    private Long id;
    private Long serverTaskId;
    private String serverTaskName;
    private Timestamp startDate;
    private Timestamp validUntil;
    private Integer priority;
    private String scriptName;
    private Long scriptId;
    private String scriptCode;
    /**
     * getParams hands out this same map reference, so changes made through it show in the task.
     */
    private Map<String, String> params;
    private Integer executionTimeout;
    private Boolean continuous;

    /**
     * Stores each argument as given; nothing is validated or copied.
     */
    public TestTask(Long id, Long serverTaskId, String serverTaskName, Timestamp startDate, Timestamp validUntil,
                    Integer priority, String scriptName, Long scriptId, String scriptCode, Map<String, String> params,
                    Integer executionTimeout, Boolean continuous) {
        this.id = id;
        this.serverTaskId = serverTaskId;
        this.serverTaskName = serverTaskName;
        this.startDate = startDate;
        this.validUntil = validUntil;
        this.priority = priority;
        this.scriptName = scriptName;
        this.scriptId = scriptId;
        this.scriptCode = scriptCode;
        this.params = params;
        this.executionTimeout = executionTimeout;
        this.continuous = continuous;
    }

    public Long getId() {
        return id;
    }

    public Long getServerTaskId() {
        return serverTaskId;
    }

    public String getServerTaskName() {
        return serverTaskName;
    }

    public Timestamp getStartDate() {
        return startDate;
    }

    public String getScriptName() {
        return scriptName;
    }

    public Long getScriptId() {
        return scriptId;
    }

    public String getScriptCode() {
        return scriptCode;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Integer getExecutionTimeout() {
        return executionTimeout;
    }

    /**
     * Returns the boxed value; a caller that unboxes it into a boolean needs it non-null.
     */
    public Boolean isContinuous() {
        return continuous;
    }
}
