import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class server1 
{
	Socket sock;
	ServerSocket sersock;
	DataInputStream dis;
	DataOutputStream dos;
	/**
	 * Server runs inside the constructor, so new server1() never returns while accepting.
	 */
	server1()/*invoke on object creation*/
	{
		try
		{
			sersock=new ServerSocket(9000);
			System.out.println("Server Started-----");
			while(true)
			{
				// Clients are served one at a time: one line is read, then the next connection is
				// accepted.
				Socket sock=sersock.accept();
				// The client's socket is closed once served, and its failure ends only its turn.
				try(sock)
				{
					DataInputStream dis=new DataInputStream(sock.getInputStream());
					DataOutputStream dos=new DataOutputStream(sock.getOutputStream());
					dos.writeBytes("ack\r\n");
					String s=dis.readLine();
					System.out.println(" s "+s);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}	
		}
		catch(Exception e)				
		{	
			e.printStackTrace();
		}
		
	}
	public static void main(String args[])
	{
		new server1();
	}

}
