package com.talnoro.ghtester.rqm.execution.adapter.framework;

/**
 * The outcome of one executed task: its state and when it started and ended (milliseconds since the epoch).
 */
public class Result
{
    private final ResultState status;
    private final long startTime;
    private final long endTime;

    public Result(ResultState status, long startTime, long endTime)
    {
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public ResultState getStatus()
    {
        return status;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }
}
