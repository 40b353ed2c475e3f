/*
 * A Swing peer-to-peer file sharing client. Client01 connects to a central server on port 9000 and
 * fills oal with the other online users, and fav1 loads favourites from the MySQL Favourite table
 * into fav_al. A search starts one MiniClient per online user. Each MiniClient contacts that
 * user's MiniServer on port 8888 with "getFiles" and appends the results to f_al, and a download
 * asks one peer for a single file and saves it while updating pb1. The local MiniServer answers
 * the same two commands from other peers out of c:\Shared Folder. The three lists back three
 * AbstractTableModels and are filled from background threads, while searchString and selectedRow
 * are set by button handlers before a MiniClient thread reads them.
 */
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class Frame02 extends javax.swing.JFrame {

    /**
     * Address of the central server typed at startup. Client01.run reads it when it opens its
     * socket.
     */
    String ip = "";
    Client01 c01;
    /**
     * Row of the files table picked for download. MiniClient reads it when it sends its request,
     * not when it is constructed.
     */
    int selectedRow = 0;
    /**
     * Text from the search box. Each "getFiles" MiniClient reads it at the moment it writes its
     * request.
     */
    String searchString = "";
    /**
     * Online users other than this one, appended by Client01 on each list response. It backs
     * jTable1, drives the search loop and supplies the user for Add Favourite.
     */
    ArrayList <Online> oal;
    MyTableModel1 tm ;
    MyTableModel2 tm2 ;
    MyTableModel3 tm3 ;
    /**
     * Search results from all peers. The files table model reads this list directly, so a row
     * index in jTable2 is the same index here.
     */
    ArrayList <files> f_al;
    /**
     * Rows of the Favourite table. The id kept in each entry is what Remove From Favourite uses to
     * find the database row.
     */
    ArrayList <Fav> fav_al;
    /**
     * The lists and models are created before initComponents and before the threads start, because
     * the tables and the background threads all read them.
     */
    public Frame02() {
        try {
            f_al = new ArrayList <> ();
            oal = new ArrayList <> ();    
            fav_al = new ArrayList <> ();    
            tm = new MyTableModel1 ();
            tm2 = new MyTableModel2 ();
            tm3 = new MyTableModel3 ();
            initComponents();
            int width =  (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
            int height =  (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
            this.setSize(width, height);
            // This overrides the small bounds initComponents gave jLabel2, so the background label
            // fills the whole screen.
            jLabel2.setBounds(0, 0, width,height);
            BufferedImage orgimage = ImageIO.read(getClass().getResource("2.jpg"));
            // The picture is stretched to exactly the screen size, so its aspect ratio is not
            // kept.
            BufferedImage resizedImage = resize(orgimage, width, height);
            jLabel2.setIcon(new ImageIcon(resizedImage));
            // These replace the placeholder four-column models that initComponents installs.
            jTable1.setModel(tm);
            jTable2.setModel(tm2);
            jTable3.setModel(tm3);
            // The address entered here is read by Client01 when it connects on port 9000, so it
            // has to be set before that thread starts.
            ip = JOptionPane.showInputDialog(this, "ENTER IP: ");
            // Get List and Remove From Favourite write through c01.dos, which is assigned only
            // after this thread has opened its socket.
            c01 = new Client01 ();
            Thread t2 = new Thread (c01);
            t2.start();
            // Without string painting, the percentage text that MiniClient sets during a download
            // would not be drawn.
            pb1.setStringPainted(true);
            Thread fav1 = new Thread (new fav1());
            fav1.start();
            // Listens on port 8888 so other peers can search and download from this machine.
            Thread t3 = new Thread (new MiniServer());
            t3.start();
        } catch (IOException ex) {
            Logger.getLogger(Frame02.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    // Loads the saved favourites from the database into the favourites table
    class fav1 implements Runnable{
        
        /**
         * Each Favourite row is appended to fav_al, which is never cleared here. A caller that
         * reloads must empty fav_al first, as Add Favourite does.
         */
        public void run() {
            try {
                Class.forName("com.mysql.jdbc.Driver");
                System.out.println("Driver Loaded Successfully");
                // Opens the local MySQL database named torrent, the same one every other handler
                // in this class uses.
                Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/torrent", "root", "changeme");
                System.out.println("Connection Build");
                Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                System.out.println("Statement Created"); 
                ResultSet rs = stmt.executeQuery("select * from Favourite");
                System.out.println("Query executed"); 
                while (rs.next()) {
                    String nm = rs.getString ("username");
                    String ip = rs.getString ("ip");
                    String id = rs.getString ("id");
                    fav_al.add(new Fav (nm, ip, id));
                    // The table is told after every row, from this background thread, so rows
                    // appear as they are read.
                    tm3.fireTableDataChanged();
                }
                conn.close();
            } catch (Exception E) {
                E.printStackTrace();
            }
            
            
        }
        
    }
    /**
     * Draws the source image scaled onto a new ARGB image of the requested size. For example, an
     * 800x600 picture drawn into 1920x1080 is stretched 2.4 times across and 1.8 times down.
     */
    public static BufferedImage resize(BufferedImage image, int width, int height) {
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bi.createGraphics();
        // The quality hint is set before drawImage so that it applies to the scaling.
        g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY));
        g2d.drawImage(image, 0, 0, width, height, null);
        // Releases the graphics context. The pixels already drawn stay in bi.
        g2d.dispose();
        return bi;
    }

    
    /**
     * Builds the widgets with a null layout, so every component is placed at fixed pixel bounds no
     * matter how large the frame is made.
     */
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();
        jTextField1 = new javax.swing.JTextField();
        jb2 = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTable2 = new javax.swing.JTable();
        jButton2 = new javax.swing.JButton();
        pb1 = new javax.swing.JProgressBar();
        jButton3 = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTable3 = new javax.swing.JTable();
        jButton4 = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        getContentPane().setLayout(null);

        // Stays empty until Client01 writes the welcome text after the server's ack.
        jLabel1.setFont(new java.awt.Font("Calibri", 1, 12)); // NOI18N
        getContentPane().add(jLabel1);
        jLabel1.setBounds(425, 10, 410, 31);

        jButton1.setText("Get List");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        getContentPane().add(jButton1);
        jButton1.setBounds(20, 70, 140, 40);

        jScrollPane1.setViewportView(jTable1);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(180, 70, 365, 198);

        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jPanel1.setLayout(null);

        jTextField1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jTextField1ActionPerformed(evt);
            }
        });
        jPanel1.add(jTextField1);
        jTextField1.setBounds(40, 30, 400, 30);

        jb2.setText("Search");
        jb2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jb2ActionPerformed(evt);
            }
        });
        jPanel1.add(jb2);
        jb2.setBounds(460, 30, 220, 30);

        // Placeholder model, replaced by tm2 in the constructor.
        jTable2.setModel(new javax.swing.table.DefaultTableModel(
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
        jScrollPane2.setViewportView(jTable2);

        jPanel1.add(jScrollPane2);
        jScrollPane2.setBounds(50, 80, 630, 248);

        jButton2.setText("Download");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jPanel1.add(jButton2);
        jButton2.setBounds(430, 340, 250, 23);
        jPanel1.add(pb1);
        pb1.setBounds(60, 350, 350, 10);

        getContentPane().add(jPanel1);
        jPanel1.setBounds(180, 290, 740, 400);

        jButton3.setText("Add Favourite");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        getContentPane().add(jButton3);
        jButton3.setBounds(550, 90, 130, 23);

        // Placeholder model, replaced by tm3 in the constructor.
        jTable3.setModel(new javax.swing.table.DefaultTableModel(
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
        jScrollPane3.setViewportView(jTable3);

        getContentPane().add(jScrollPane3);
        jScrollPane3.setBounds(700, 80, 470, 190);

        jButton4.setText("Remove From Favourite");
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });
        getContentPane().add(jButton4);
        jButton4.setBounds(550, 140, 140, 30);
        // jLabel2 is added last. With Swing's z-order, later-added children are painted beneath
        // earlier ones, so the background image sits behind every other control.
        getContentPane().add(jLabel2);
        jLabel2.setBounds(690, 70, 60, 40);

        pack();
    }

    /**
     * oal is emptied first because Client01 appends the server's reply to it. The table is
     * refreshed only when that reply has been processed.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        oal.clear();
        try {
            // Commands in this protocol are single lines ending in CRLF. writeBytes sends only the
            // low byte of each character.
            c01.dos.writeBytes("getList\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Peers match by prefix, so an empty search box matches every shared file. The loop covers
     * only users already in oal, so with no list fetched nothing is sent.
     */
    private void jb2ActionPerformed(java.awt.event.ActionEvent evt) {
        searchString = jTextField1.getText();
        // Cleared first because every MiniClient started below appends its results to f_al.
        // Without this, results from earlier searches would pile up. The table is told at once, so a
        // search that finds nothing shows no rows.
        f_al.clear();
        tm2.fireTableDataChanged();
        for (int i = 0; i< oal.size(); i++)
        {
            // One thread per online user. Each thread carries that user's ip and name so its
            // results are labelled with their owner.
            Thread t1 = new Thread (new MiniClient (oal.get(i).ip, oal.get(i).name, "getFiles"));
            t1.start();
        }
    }

    private void jTextField1ActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * The selected row indexes f_al directly. Its ip picks which peer to contact, and selectedRow
     * tells the MiniClient which file name to ask for.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        int r = jTable2.getSelectedRow();
        if (r==-1){
            JOptionPane.showMessageDialog(this, "Select any file first !!");
        } else {
            selectedRow = r;
            Thread t1 = new Thread (new MiniClient (f_al.get(r).ip, f_al.get(r).username, "download"));
            t1.start();
            
        }
    }

    /**
     * Adds the user selected in jTable1 to Favourite unless a row with the same username and ip
     * already exists. It then marks the user and reloads the favourites list.
     */
    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            int r = jTable1.getSelectedRow();
            if (r==-1){
                JOptionPane.showMessageDialog(this, "Select user First !! ");
            } else {
                Class.forName("com.mysql.jdbc.Driver");
                System.out.println("Driver Loaded Successfully");
                Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/torrent", "root", "changeme");
                System.out.println("Connection Build");
                // && is MySQL's logical AND. The result set is made updatable so the same result
                // can be used to insert the new row.
                PreparedStatement stmt = conn.prepareStatement("select * from Favourite where username=? && ip=?",
                        ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                System.out.println("Statement Created"); 
                String nm = oal.get(r).name;
                String ip = oal.get(r).ip;
                stmt.setString(1, nm);
                stmt.setString(2, ip);
                ResultSet rs = stmt.executeQuery();
                System.out.println("Query executed"); 
                if(rs.next()){
                    JOptionPane.showMessageDialog(this, "User Already Exist");
                }
                else{
                    // fav1 appends every Favourite row, so the list is emptied before it is
                    // started again to avoid duplicates.
                    fav_al.clear();
                    // moveToInsertRow and insertRow add the new username and ip through the
                    // updatable result set without a separate INSERT statement.
                    rs.moveToInsertRow();
                    rs.updateString("username",nm);
                    rs.updateString("ip",ip);
                    rs.insertRow();
                    // Marks the user as a favourite in the online table right away, without
                    // waiting for a new list.
                    oal.get(r).Status= "yes";
                    tm.fireTableDataChanged();
                     JOptionPane.showMessageDialog(this, "Add SuccsessFully");
                    Thread fav1 = new Thread (new fav1());
                    fav1.start();
                }
                conn.close();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the Favourite row behind the selected jTable3 row, identified by its id. It then
     * asks the server for a fresh list so each online user's status is checked against the
     * database again.
     */
    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            int r = jTable3.getSelectedRow();
            if (r==-1){
                JOptionPane.showMessageDialog(this, "Select Row First !! ");
            } else {
                Class.forName("com.mysql.jdbc.Driver");
                System.out.println("Driver Loaded Successfully");
                Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/torrent", "root", "changeme");
                System.out.println("Connection Build");
                Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                System.out.println("Statement Created"); 
                ResultSet rs = stmt.executeQuery("select * from Favourite  where id= "+fav_al.get(r).id);
                System.out.println("Query executed"); 
                if(rs.next()){
                    // deleteRow works only because the statement was created with
                    // CONCUR_UPDATABLE.
                    rs.deleteRow();
                    JOptionPane.showMessageDialog(this, "Delete SuccsessFully");
                    fav_al.remove(r);
                    tm3.fireTableDataChanged();
                    // Cleared because the coming list response is appended to oal by Client01.
                    oal.clear();
                    try {
                        c01.dos.writeBytes("getList\r\n");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                conn.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     /**
      * Builds and shows the frame on the event dispatch thread.
      */
     public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Frame02().setVisible(true);
            }
        });
    }
     
     // Connection to the central server that hands out the list of online users
     public class  Client01 implements Runnable {
         /**
          * The socket and the two streams are assigned inside run, so they are null until the
          * connection succeeds.
          */
         Socket sock;
         DataInputStream dis;
         DataOutputStream dos;
         
         public void run(){
             try {
                 sock = new Socket (ip, 9000);
                 System.out.println("Connection Build");
                 dis = new DataInputStream (sock.getInputStream());
                 dos = new DataOutputStream (sock.getOutputStream());
                 // The name is asked once, before the read loop, so it is ready when the server
                 // sends ack.
                 String username = JOptionPane.showInputDialog(Frame02.this, "Enter Your Name");
                 while (true) {
                    // When the server closes the connection, readLine returns null. s.equals then
                    // throws, which the outer catch prints, and the thread ends.
                    String s = dis.readLine();
                    System.out.println("Server : "+s);
                    // On "ack" the client answers with a fixed line followed by its username. The
                    // label is then set to greet that name.
                    if (s.equals("ack")) {
                        dos.writeBytes ("connection accepted\r\n");
                        dos.writeBytes (username+"\r\n");
                        jLabel1.setText("Welcome Client :  "+username);
                    } else if (s.equals("getlistResponse")) {
                        // The response is a 4-byte count followed by that many username/ip line
                        // pairs. For example, a count of 2 means four lines follow.
                        int size = dis.readInt();
                        for(int i =0; i<size; i++){
                            String username1 = dis.readLine();
                            String ip1 = dis.readLine();
                            System.out.println("User Name:"+username1);
                            System.out.println("Ip:"+ip1);
                            // Users are filtered by name only, so any entry whose name equals this
                            // client's name is left out of oal.
                            if(!username1.equals(username)){
                                oal.add(new Online (username1, ip1, "no"));
                            }
                        }
                        // Every listed user is looked up in Favourite by ip and username, opening
                        // one database connection per user. A match sets Status to "yes".
                        for(int i =0; i< oal.size();i++){
                            try {
                                Class.forName("com.mysql.jdbc.Driver");
                                System.out.println("Driver Loaded Successfully");
                                Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/torrent", "root", "changeme");
                                System.out.println("Connection Build");
                                PreparedStatement stmt = conn.prepareStatement("select * from Favourite  where ip= ? && username=?",
                                        ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                                System.out.println("Statement Created"); 
                                stmt.setString(1, oal.get(i).ip);
                                stmt.setString(2, oal.get(i).name);
                                ResultSet rs = stmt.executeQuery();
                                System.out.println("Query executed"); 
                            
                                if(rs.next()){
                                    oal.get(i).Status = "yes"; 
                                }
                                conn.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Refreshed once, after all statuses are set, so the table shows the final
                        // values.
                        tm.fireTableDataChanged();
                    } 
                 }
             } catch (Exception ex) {
                 ex.printStackTrace();
             }
         }
     }
     
     /**
      * Reads oal live, so row i of jTable1 is oal.get(i). The column order is name, ip, status.
      */
     class MyTableModel1  extends AbstractTableModel {
         String [] cName = {"User Name","User IP","Status"};
         
         public String getColumnName(int column) {
            return cName[column];
        }
         public int getRowCount() {
            return oal.size();
        }

        public int getColumnCount() {
           return cName.length;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if(columnIndex==0) 
                return oal.get(rowIndex).name;
            else if(columnIndex==1) 
                return oal.get(rowIndex).ip;
            else if(columnIndex==2)
                return oal.get(rowIndex).Status;
            // Reached only for a column outside the 0..2 range that getColumnCount allows.
            return null;
        }
         
     }
     
     /**
      * One online user. Status holds "no" or "yes", depending on whether a matching Favourite row
      * exists.
      */
     class Online {
         String name;
         String ip;
         String Status;
         
         Online (String nm, String ip,String Status) {
             name = nm;
             this.ip = ip;
             this.Status = Status;
         }
     }
     
     /**
      * One Favourite row. id is kept as the string read from the database and is placed into the
      * delete query.
      */
     class Fav {
         String name;
         String ip;
         String id;
         
         Fav (String nm, String ip,String id) {
             name = nm;
             this.ip = ip;
             this.id = id;
         }
     }
     
     /**
      * Reads f_al live. Its size column holds the text a peer sent, such as "1.500000 MB".
      */
     class MyTableModel2  extends AbstractTableModel {
         String [] cName = {"Name","size","type","username","ip"};
         
         public String getColumnName(int column) {
            return cName[column];
        }
         public int getRowCount() {
            return f_al.size();
        }

        public int getColumnCount() {
           return cName.length;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if(columnIndex==0) 
                return f_al.get(rowIndex).name;
            else if(columnIndex==1) 
                return f_al.get(rowIndex).size;
            else if(columnIndex==2)
                return f_al.get(rowIndex).type;
            else if(columnIndex==3)
                return f_al.get(rowIndex).username;
            else if(columnIndex==4)
                return f_al.get(rowIndex).ip;
            return null;
        }
         
     }
     
     /**
      * Reads fav_al live and shows only name and ip. The id stays hidden but is still used by
      * Remove.
      */
     class MyTableModel3  extends AbstractTableModel {
         String [] cName = {"User Name","User IP"};

         public String getColumnName(int column) {
            return cName[column];
        }
         public int getRowCount() {
            return fav_al.size();
        }

        public int getColumnCount() {
           return cName.length;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if(columnIndex==0) 
                return fav_al.get(rowIndex).name;
            else if(columnIndex==1) 
                return fav_al.get(rowIndex).ip;
            return null;
        }
         
     }
     
     // Peer server answering file searches and downloads from other clients
     class MiniServer implements Runnable {
         ServerSocket mssock;
         
         public void run() {
            try {
                // If port 8888 cannot be bound, the exception reaches the outer catch and this
                // peer serves nothing.
                mssock = new ServerSocket (8888);
                System.out.println("mini server started");
                while (true) {
                    System.out.println(" in while mini");
                    Socket sock1 = null;
                    try {
                       sock1 = mssock.accept();
                    }
                    catch (Exception e) {
                        System.out.println(" exception in accepting ");
                        e.printStackTrace();
                    }
                    System.out.println(" mini connection established");
                    // Each accepted connection gets its own handler thread, so a long download
                    // does not block new searches.
                    MiniClientHandler mch = new MiniClientHandler (sock1);
                    Thread t = new Thread (mch);
                    t.start();
                }
                
            } catch (Exception ex) {
                ex.printStackTrace();
            }                   
        }
         
        /**
         * Serves exactly one request per connection. Both branches return after answering, and the
         * try-with-resources then closes the socket.
         */
        class MiniClientHandler implements Runnable {
            
            Socket msock;
            
            public MiniClientHandler (Socket sock) {
                msock =sock;
            }
            public void run() {
                // The socket is closed however the handler ends.
                try (Socket client = msock) {
                    DataInputStream mdis = new DataInputStream (msock.getInputStream());
                    DataOutputStream mdos = new DataOutputStream (msock.getOutputStream());
                    System.out.println("miniserver connection");
                    
                    while (true) {
                        String s = mdis.readLine();
                        System.out.println("Mini Client "+s);
                        if (s.equals("getFiles")) {
                            String search = mdis.readLine();
                            mdos.writeBytes("getFilesResponse\r\n");
                            // Files are served only from this fixed folder. A missing or
                            // unreadable folder yields an empty listing.
                            File f = new File ("c:\\Shared Folder");
                            File  [] f1 = f.listFiles();
                            // A missing shared folder shares nothing.
                            if (f1 == null) f1 = new File [0];
                            System.out.println(" sending files ..... ");
                            for (int i=0; i<f1.length;i++){
                                String name = f1[i].getName();
                                // The match is a case-sensitive prefix test. A search for "rep"
                                // matches "report.pdf" but not "Report.pdf".
                                if (name.startsWith(search)) {
                                    long fileSize = f1[i].length();
                                    // Bytes are converted to MiB. "%2f" means width 2 with the
                                    // default six decimals, so 1572864 bytes gives 1.5, sent as
                                    // "1.500000 MB".
                                    float fz = fileSize/(1024f * 1024);
                                    String str = String.format("%2f", fz);
                                    // Each match is sent as three lines: name, size and a type
                                    // word. MiniClient reads them in that order.
                                    mdos.writeBytes(name+"\r\n");
                                    mdos.writeBytes(str+" MB\r\n"); 
                                // The type comes from the file extension, and the test is
                                // case-sensitive, so "notes.PDF" is reported as OTHER.
                                if (name.endsWith(".doc")||name.endsWith(".pdf")){
                                    System.out.println("Name:" + name + "--------Size " + str + "mb --------------  DOCUMENT");
                                    mdos.writeBytes("DOCUMENT\r\n");
                                }else if(name.endsWith(".jpg")||name.endsWith(".png")){
                                    System.out.println("Name:" + name + "--------Size " + str + "mb --------------  IMAGE");
                                    mdos.writeBytes("IMAGE\r\n");
                                }else if(name.endsWith(".mp4")||name.endsWith(".3gp")){
                                    System.out.println("Name:" + name + "--------Size " + str + "mb --------------  VIDEO");
                                    mdos.writeBytes("VIDEO\r\n");
                                }else if(name.endsWith(".mp3")||name.endsWith(".flac")||name.endsWith(".aac")){
                                    System.out.println("Name:" + name + "--------Size " + str + "mb --------------  AUDIO");
                                    mdos.writeBytes("AUDIO\r\n");
                                }else {
                                    System.out.println("Name:" + name + "--------Size " + str + "mb --------------  OTHER");
                                    mdos.writeBytes("OTHER\r\n");
                                }
                                }
                            }
                            // "end" marks the end of the listing for the reading MiniClient.
                            mdos.writeBytes("end\r\n");
                            return;
                        } else if  (s.equals("download")) {
                            String fileName = mdis.readLine();
                            // only serve files directly inside the shared folder
                            File f = new File ("c:\\Shared Folder", new File(fileName).getName());
                            long fileSize = f.length();
                            int r, count=0;
                            // A missing file throws here, before any response line is written, and
                            // the outer catch ends the handler.
                            FileInputStream fis = new FileInputStream (f);
                            mdos.writeBytes("downloadResponse\r\n");
                            // The requested name is echoed as received, not the stripped name. The
                            // receiver strips it again itself.
                            mdos.writeBytes(fileName+"\r\n");
                            // The size goes out as 8 bytes, which MiniClient reads with readLong
                            // before the raw bytes.
                            mdos.writeLong(fileSize);
                            byte [] b = new byte [1024*1024];
                            // count adds up the bytes read until it equals the file length. A 2.5
                            // MiB file needs at least three reads of up to 1 MiB each: 1048576,
                            // 1048576 and 524288.
                            do {
                                r = fis.read(b, 0, b.length);
                                mdos.write(b, 0, r);
                                count +=r;
                            } while  (count!=fileSize);
                            fis.close();
                            // As after a listing, one download ends the handler.
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
     }
     
     // Talks to another client's MiniServer to search its files or download one
     class MiniClient implements Runnable {
         
         /**
          * A socket is opened in run for each request, and the streams are tied to it.
          */
         Socket msocket;
         DataInputStream mdis;
         DataOutputStream mdos;
         String mip;
         String username;
         String command ="";
         
         /**
          * command must be "getFiles" or "download". Any other string sends no request, and run
          * then just waits for a reply line.
          */
         public MiniClient(String mip,String username, String command){
             this.username = username;
             this.mip = mip;
             this.command = command;
         }
         
         public void run() {
             try {
                 // Every peer's MiniServer listens on 8888, so only the ip varies.
                 msocket = new Socket (mip, 8888);
                 mdis = new DataInputStream (msocket.getInputStream());
                 mdos = new DataOutputStream (msocket.getOutputStream());
                 System.out.println(" connected to "+mip);
                 if (command.equals("getFiles")){
                    mdos.writeBytes("getFiles\r\n");
                    // The search text is the global searchString.
                    mdos.writeBytes(searchString+"\r\n");
                 } else if (command.equals("download")){
                    mdos.writeBytes("download\r\n");
                    // selectedRow is read now, at send time, and indexes f_al as it stands at that
                    // moment.
                    mdos.writeBytes(f_al.get(selectedRow).name+"\r\n");
                }
                // Reads replies until one known response is fully handled. Both branches break out
                // after their single response.
                while (true) {
                    String s1 = mdis.readLine();
                    System.out.println("MINI SERVER "+s1);
                    if (s1.equals("getFilesResponse")){
                        while (true) {
                        // Entries arrive as name, size, type triples until the "end" line.
                        String name = mdis.readLine();
                        if (name.equals("end")) {
                            break;
                        }
                        String size = mdis.readLine();
                        String type = mdis.readLine();
                        // Several peers answer at once, so they add one at a time.
                        synchronized (f_al) {
                            f_al.add(new files (name,size,type,username,mip));
                        }
                        // Refreshed after each entry, so results show up while peers are still
                        // answering.
                        tm2.fireTableDataChanged();
                        System.out.println(name+" "+size+" "+type);
                        }
                        break;
                    } else if (s1.equals("downloadResponse")) {
                        String fileName = mdis.readLine();
                        long fileSize = mdis.readLong();
                        // A negative size is rejected before any output file is created.
                        if (fileSize < 0) {
                            throw new IOException("Invalid file size: " + fileSize);
                        }
                        // Saved under the Receive File subfolder of the shared folder, using only
                        // the base name of what the peer sent.
                        FileOutputStream fos = new FileOutputStream (new File ("c:\\Shared Folder" + File.separator + "Receive File", new File(fileName).getName()));
                        int per=0;
                        long c=0;
                        byte [] b = new byte [1024*1024];
                        try {
                            while (c < fileSize) {
                                // Never asks for more than what remains, so no byte past the file
                                // is consumed. For example, with 300 bytes left it requests
                                // min(1048576, 300) = 300.
                                int r = mdis.read(b, 0, (int) Math.min(b.length, fileSize - c));
                                if (r == -1) {
                                    throw new IOException("Connection closed before the file was complete");
                                }
                                fos.write(b, 0, r);
                                c+=r;
                                // The multiply is done in long before dividing. For example,
                                // 524288 bytes of 2097152 gives 52428800 / 2097152 = 25%. A
                                // zero-length file skips the loop, so there is no division by
                                // zero.
                                per = (int) ((c*100L) / fileSize) ;
                                pb1.setValue(per);
                                pb1.setString("File Downloaded : "+per+"%");
                                
                            }
                        } finally {
                            // Closes the output file even when the transfer stops early, leaving
                            // the partial file on disk.
                            fos.close();
                        }
                        JOptionPane.showMessageDialog(Frame02.this, "Downloaded complete");
                        break;
                    }
                    
                }
                // Reached only after a handled response. An exception skips this line and goes to
                // the catch.
                msocket.close();
             
             } catch (Exception E) {
               E.printStackTrace();
             }
         }
     }
     
     /**
      * One search result as received from a peer. username and ip record which peer owns the file,
      * so Download knows where to connect.
      */
     class files {
         
         String name,size,type,username,ip;
         
         public files(String name,String size,String type,String username,String ip){
             this.name = name;
             this.size = size;
             this.type = type;
             this.username = username;
             this.ip = ip;
         }
     }
    /**
     * Components built in initComponents. Several of them are also read by the inner classes from
     * background threads.
     */
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JTable jTable1;
    private javax.swing.JTable jTable2;
    private javax.swing.JTable jTable3;
    private javax.swing.JTextField jTextField1;
    private javax.swing.JButton jb2;
    private javax.swing.JProgressBar pb1;
     
}
