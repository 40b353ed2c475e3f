/**
 * Pairs a name with an IP address string.
 */
class online
{
	String name;
	String ip;
	public online(String name,String ip)
	{
		this.name=name;
		this.ip=ip;
	}
}
