/*
 * Accepts clients on port 9000 and starts one thread for each. Each thread greets its client with
 * "ack", then prints every line the client sends until the client closes. main runs the accept
 * loop on its own thread.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class Server_Runnable implements Runnable
{
    

    public void run()
    {
        try 
        {
            // A bind failure, such as port 9000 already in use, is caught below and ends the
            // server.
            ServerSocket sersock=new ServerSocket(9000);
            System.out.println("Server Started-----");
            while(true)
            {
                Socket sock=sersock.accept();
                clienthandler obj=new clienthandler(sock);
               
                // One thread per client keeps a slow client from blocking accept for the others.
                Thread o1=new Thread(obj);
                o1.start();
            }
        }
        catch(Exception e)
        {
         e.printStackTrace();
        }
        
    }
    public static void main(String args[])
    {
        Thread o1=new Thread(new Server_Runnable());
        o1.start();
    }
   class clienthandler implements Runnable
   {
       Socket socket;
       
       DataInputStream dis;
       DataOutputStream dos;
       public clienthandler(Socket socket)
       {
           this.socket=socket;
       }

       public void run()
       {
           // The socket is closed however the handler ends.
           try (Socket client = socket) {

               System.out.println(" in clienthandler");
               dis = new DataInputStream(socket.getInputStream());
               dos=new DataOutputStream(socket.getOutputStream());
               dos.writeBytes("ack\r\n");
               while(true) {
                   String s = dis.readLine();
                   // readLine returns null at end of stream, that is, when the client closes its
                   // side.
                   if (s == null) break;
                   System.out.println(" s " + s);



               }

           }
           catch(Exception e)
           {
           }

       }

   }
}
