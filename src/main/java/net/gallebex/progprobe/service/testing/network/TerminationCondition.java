/*
 * Decides when a download should stop and when it should fail. startDownload resets the clock and
 * counters. addMeasure runs once per chunk: it rates that chunk's speed against optional min and
 * max bounds, counts consecutive out-of-bound chunks, and sets shouldEnd once the time or size
 * limit is reached. closeDownload then checks the overall average. A limit set to -1 becomes null
 * and is not checked.
 */
package net.gallebex.progprobe.service.testing.network;

import java.io.IOException;

public class TerminationCondition{
	
	
	private Long timeout = null;
	private Long sizeLimit = null;
	private Double minSpeed = null;
	private Double maxSpeed = null;
	private boolean shouldEnd = false;
	/**
	 * Consecutive out-of-bound chunks allowed; with 5, the sixth in a row throws, and any in-bound
	 * chunk resets the count.
	 */
	private int tolerance = 5;
	private int errorCount = 0;

	private long accumBytes = 0L, startTime = 0L, lastMeasure = 0L;
	
	public void startDownload(){
		this.accumBytes = 0L;
		this.startTime  = System.currentTimeMillis();
		this.lastMeasure = this.startTime;
		this.shouldEnd = false;
	}
	
	public void addMeasure(long downloadedBytes) throws IOException{
		
		long now = System.currentTimeMillis();
		
		// The period runs from the previous call or from startDownload. A zero period, two chunks
		// in the same millisecond, skips the speed check, but its bytes still count.
		long period = now - lastMeasure;
		
		if (period != 0){
		
			// One chunk's speed in bytes per second: 16384 bytes over 4 ms gives 4096000.
			double speed = downloadedBytes * 1000.0 / period;
	
			if (this.minSpeed != null && speed < minSpeed)
				this.errorCount++;
			else if (this.maxSpeed != null && speed > maxSpeed)
				this.errorCount++;
			else
				this.errorCount = 0;
			if (this.errorCount > this.tolerance)
				throw new IOException("Download Speed Limit Exceeded");
		}
		
		this.accumBytes += downloadedBytes;
		
		this.lastMeasure = now;
		
		// The timeout is in seconds: a timeout of 30 ends the download once 30000 ms have passed
		// since startDownload.
		if (this.timeout != null &&  now - this.startTime >= this.timeout*1000L)
			this.shouldEnd = true;
	
		if (this.sizeLimit != null && this.accumBytes >= this.sizeLimit)
			this.shouldEnd = true;
		
		
	}
	
	/**
	 * Checks the average over the whole download, in bytes per second as addMeasure measures, against
	 * the bounds and throws when it falls outside them.
	 */
	public boolean closeDownload() throws IOException{
		if (this.minSpeed != null && accumBytes * 1000.0 / (System.currentTimeMillis() - this.startTime) < minSpeed)
			throw new IOException("Download Speed Limit Exceeded");
		else if (this.maxSpeed != null && accumBytes * 1000.0 / (System.currentTimeMillis() - this.startTime) > maxSpeed)
			throw new IOException("Download Speed Limit Exceeded");
		
		return true;
	}
	
	public boolean shouldEnd(){
		return this.shouldEnd;
	}
	
	
	public void setTimeout(long param){
		this.timeout = (param==-1)?null:param;
	}
	public void setSizeLimit(long param){
		this.sizeLimit = (param==-1)?null:param;
	}
	public void setMinSpeed(double param){
		this.minSpeed = (param==-1.0)?null:param;
	}
	public void setMaxSpeed(double param){
		this.maxSpeed = (param==-1.0)?null:param;
	}
	public void setTolerance(int param){
		// -1 maps to 3 here, not to the field's starting value of 5.
		this.tolerance = (param==-1)?3:param;
	}
	
}
