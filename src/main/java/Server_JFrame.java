/*
 * A Swing window whose START button launches a server thread that listens on port 9000. Each
 * accepted client gets its own handler thread and is added to the shared list al. The table model
 * reads al to show one row per client with its user name and IP. A handler reads line commands:
 * "connection accepted" followed by a name line records the user name, and "getList" replies with
 * every connected client. When a handler fails, it removes itself from al. Every table refresh and
 * every removal is posted to the Swing event thread.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class Server_JFrame extends javax.swing.JFrame 
{
  /**
   * Shared by the accept thread, which adds under a lock on al, by handler threads, which read it
   * under that lock, and by the event thread, which removes entries and paints from them.
   */
  ArrayList<Server_Runnable.clienthandler>al=new ArrayList<Server_Runnable.clienthandler>();
  MyTableModel tm=new MyTableModel();
	
    /** Creates new form Server_JFrame */
    public Server_JFrame() 
		{
        initComponents();
        setSize(500,400);
				
				// Replaces the placeholder four-column model that initComponents installs, so the
				// table reflects al.
				jTable1.setModel(tm);
    }

   
    private void initComponents() {

        sbt1 = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // With a null layout, each component appears only where its setBounds call places it.
        getContentPane().setLayout(null);

        sbt1.setBackground(new java.awt.Color(0, 255, 51));
        sbt1.setFont(new java.awt.Font("Stencil", 0, 24));
        sbt1.setForeground(new java.awt.Color(0, 0, 255));
        sbt1.setText("START");
        sbt1.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        sbt1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sbt1ActionPerformed(evt);
            }
        });

        getContentPane().add(sbt1);
        sbt1.setBounds(20, 20, 140, 60);

        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(jTable1);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(200, 80, 440, 310);

        pack();
    }
 

	private void sbt1ActionPerformed(java.awt.event.ActionEvent evt) 
	{
		Thread o1=new Thread(new Server_Runnable());
		o1.start();
		// Disabled after one click, since a second server would try to bind port 9000 again and
		// fail.
		sbt1.setEnabled(false);
	}
   
   
    public static void main(String args[])
	 {
       java.awt.EventQueue.invokeLater(new Runnable() 
			 {
          public void run() 
					{
              new Server_JFrame().setVisible(true);
          }
       });
    }
    // Variables declaration - do not modify
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable1;
    private javax.swing.JButton sbt1;

    /**
     * Row i is entry i of al, so the row count and contents change as clients join and leave.
     */
    class MyTableModel extends AbstractTableModel
	 {
       String cName[]={"UserName","User IP"};	
       @Override
       public String getColumnName(int column)
			  {
               return cName[column];
           }
         	public int getRowCount()
			    {
              return al.size();
            }
					public int getColumnCount()
					 {
           return cName.length;
           }
           public Object getValueAt(int rowIndex, int columnIndex) 
					 {
             if(columnIndex==0)
						 {
						   // Stays null until the client sends "connection accepted" followed by
						   // its name.
						   return al.get(rowIndex).UserName;
						 }
						 else if(columnIndex==1)
						 {
						    return al.get(rowIndex).socket.getInetAddress().getHostAddress();
						 }
						 return null;
           }
   }
	 
	 public class Server_Runnable implements Runnable
{
    

    public void run()
    {
        try 
        {
            // The listening socket lives as long as this thread; accept blocks until the next
            // client connects.
            ServerSocket sersock=new ServerSocket(9000);
            System.out.println("Server Started-----");
            while(true)
            {
                Socket sock=sersock.accept();
                clienthandler obj=new clienthandler(sock);
								// The handler is listed before its thread starts, so it appears in
								// the table even before it sends a name.
								synchronized(al) { al.add(obj); }
								// Told on the Swing event thread, which paints the table.
								java.awt.EventQueue.invokeLater(tm::fireTableDataChanged);
								Thread o1=new Thread(obj);
								o1.start();
            }
        }
        catch(Exception e)
        {
         e.printStackTrace();
        }
        
    }
   class clienthandler implements Runnable
   {
       Socket socket;
       String UserName;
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

               // Every client gets the greeting before any command is read.
               dos.writeBytes("ack\r\n");

               while(true) {
                   // readLine returns null once the client closes, and the equals call below then
                   // throws, ending this handler and dropping the client from the list.
                   String s = dis.readLine();
                   System.out.println(" s: " + s);

                   if (s.equals("connection accepted")) {
                       // The user name is the line that follows the "connection accepted" command.
                       UserName = dis.readLine();
											 java.awt.EventQueue.invokeLater(tm::fireTableDataChanged);
                   } else if (s.equals("getList")) {
                     // No client joins or leaves while the count and the entries are written.
                     synchronized(al) {
										 // Reply layout: a header line, a 4-byte big-endian count,
										 // then a name line and an IP line for each client. For
										 // two clients that is 1 + 4 bytes-worth int + 4 lines.
										 dos.writeBytes("getlistResponse\r\n");
										 dos.writeInt(al.size());
									 for(int i=0;i<al.size();i++)
									 {
									   
										 dos.writeBytes(al.get(i).UserName+"\r\n");
										 dos.writeBytes(al.get(i).socket.getInetAddress().getHostAddress()+"\r\n");
									 }
									 
                     }
                   }
               }

           }
           catch(Exception e)
           {
               // Reached on any I/O error or when the client disconnects; the handler then removes
               // itself from al.
               System.out.println(e.getMessage());
               // Dropped on the Swing event thread, which also reads the list to paint the table.
               java.awt.EventQueue.invokeLater(() -> {
                   synchronized(al) { al.remove(this); }
                   tm.fireTableDataChanged();
               });
           }

       }

   }
}
}
