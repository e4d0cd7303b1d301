package TeltaRen;

public class ResultStats implements Cloneable
{
	private long rowCount;		
	private long byteCount;
	private long elapsedTime; 
	private int errorCount;
	private long startTime;
	private StringHolder firstValue = 
		new StringHolder();
	private StringHolder secondValue = 
		new StringHolder();
	private StringHolder thirdValue = 
		new StringHolder();
	private StringHolder fourthValue = 
		new StringHolder();
	private StringHolder firstLabel = 
		new StringHolder();
	private StringHolder secondLabel = 
		new StringHolder();
	private StringHolder fifthValue = 
		new StringHolder();
	private StringHolder sixthValue = 
		new StringHolder();
	private StringHolder thirdLabel = 
		new StringHolder();
	private StringHolder seventhValue = 
		new StringHolder();
	private StringHolder eighthValue = 
		new StringHolder();
	private StringHolder ninthValue = 
		new StringHolder();
	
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
		return this.firstLabel.getValue();
	}

	public String getSecondLabel()
	{
		return this.secondLabel.getValue();
	}
	
	public String getThirdLabel()
	{
		return this.thirdLabel.getValue();
	}

	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		return super.clone();
	}
}
