package CyvaRix;

public enum ErrorReportLevel
{
	None,
	Fatal,
	All
}
