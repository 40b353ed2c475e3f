/*
 * Prints one line for each entry of a fixed directory, giving its name, its size in megabytes and
 * a category chosen from the file-name extension. If the directory can't be listed, it prints a
 * message and stops.
 */
import java.io.File;
import java.text.DecimalFormat;

public class GetList
{
	public static void main(String args[])
	{
		// Lists one fixed directory; listFiles returns null if that path is missing or unreadable.
		File f=new File("g:\\book");
		File f1[]=f.listFiles();
		if(f1==null)
		{
			System.out.println("Cannot read the folder "+f);
			return;
		}
		for(int i=0;i<f1.length;i++)
		{
			String name=f1[i].getName();
			// File.length gives the size in bytes; it is held as a float so the megabyte division
			// keeps its fraction.
			float fileSize=f1[i].length();	
			// The pattern groups thousands and always shows two decimals, so 1,572,864 bytes /
			// 1,048,576 prints "1.50".
			DecimalFormat df=new DecimalFormat("#,###,##0.00");
			// endsWith is case-sensitive, so "REPORT.PDF" or "photo.JPG" falls through to OTHER.
			if(name.endsWith(".doc") || name.endsWith(".pdf") )
			{
				System.out.println("Name:"+name+"--------Size "+df.format(fileSize/(1024*1024))+"mb" +" --------------  DOCUMENT");
			}
			else if(name.endsWith(".jpg") || name.endsWith(".png"))
			{
				System.out.println("Name:"+name+"--------Size "+df.format(fileSize/(1024*1024))+"mb" +" --------------  IMAGE");
			}
			else if(name.endsWith(".mp4") || name.endsWith(".3gp"))
			{
				System.out.println("Name:"+name+"--------Size "+df.format(fileSize/(1024*1024))+"mb" +" --------------  VIDEO");
			}
			else if(name.endsWith(".mp3") || name.endsWith(".flac")||name.endsWith(".aac"))
			{
				System.out.println("Name:"+name+"--------Size "+df.format(fileSize/(1024*1024))+"mb" +" --------------  AUDIO");
			}
			else
			{
				System.out.println("Name:"+name+"--------Size "+df.format(fileSize/(1024*1024))+"mb" +" --------------  OTHER");
			}
		}
	}
	
	}
