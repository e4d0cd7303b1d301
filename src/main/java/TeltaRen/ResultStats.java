/*
 * Holds run counters and twelve text values, with getters only for the three labels. The
 * constructor and reset() zero the counters and clear every text value.
 */
package TeltaRen;

public class ResultStats implements Cloneable
{
	private long rowCount;		
	private long byteCount;
	private long elapsedTime; 
	private int errorCount;
	private long startTime;
	private TextValue firstValue = 
		new TextValue();
	private TextValue secondValue = 
		new TextValue();
	private TextValue thirdValue = 
		new TextValue();
	private TextValue fourthValue = 
		new TextValue();
	private TextValue firstLabel = 
		new TextValue();
	private TextValue secondLabel = 
		new TextValue();
	private TextValue fifthValue = 
		new TextValue();
	private TextValue sixthValue = 
		new TextValue();
	private TextValue thirdLabel = 
		new TextValue();
	private TextValue seventhValue = 
		new TextValue();
	private TextValue eighthValue = 
		new TextValue();
	private TextValue ninthValue = 
		new TextValue();
	
	public ResultStats()
	{
		this.reset();
	}
	
	public void reset()
	{
		this.rowCount = 0;
		this.byteCount = 0;
		this.elapsedTime = 0;
		this.errorCount = 0;
		this.startTime = 0;
		this.firstValue.clear();
		this.secondValue.clear();
		this.thirdValue.clear();
		this.fourthValue.clear();
		this.firstLabel.clear();
		this.secondLabel.clear();
		this.fifthValue.clear();
		this.sixthValue.clear();
		this.thirdLabel.clear();
		this.seventhValue.clear();
		this.eighthValue.clear();
		this.ninthValue.clear();
	}

	public String getFirstLabel()
	{
		return this.firstLabel.get();
	}

	public String getSecondLabel()
	{
		return this.secondLabel.get();
	}
	
	public String getThirdLabel()
	{
		return this.thirdLabel.get();
	}

	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		// Object.clone copies field references, so a copy shares its TextValue objects with the
		// original, and reset() on either clears the values both of them read.
		return super.clone();
	}
}
