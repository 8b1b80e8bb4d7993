/*
 * Keeps a five-slot high-score table (names, scores, levels), a sound setting and a two-value game
 * state in MIDP record stores. Every value is written with writeUTF as a decimal string and read
 * back with readUTF, plus Integer.parseInt for numbers. Each value sits in its own record, at IDs
 * 1 to 5 for the table, 1 to 2 for the state and 1 for sound. The constructor opens every store
 * and seeds defaults on first run. The getters read those records, and save, saveState and
 * saveSound overwrite them with setRecord, so the seeded records must already exist.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Ranking {

   /**
    * These three stores run in parallel: table slot i lives at record ID i+1 in each of them.
    */
   private RecordStore BestName=null,BestScore=null,BestLevel=null;
	
   /**
    * Holds a single record, the sound value, at ID 1.
    */
   private RecordStore mysound=null;
   
   /**
    * Holds two records, level at ID 1 and time at ID 2, in the order saveState writes them.
    */
   private RecordStore BestState=null;
   /**
    * Used only by the constructor to test whether the name store already holds records.
    */
   RecordEnumeration RE=null;
   
   
   public Ranking() {
      super();
     
      try {
         
         // Passing true creates each store if it is missing, so a first run starts with empty
         // stores.
         BestName = RecordStore.openRecordStore("ranking", true);
         BestScore= RecordStore.openRecordStore("ranking2", true);
         BestLevel= RecordStore.openRecordStore("ranking3", true);
         mysound = RecordStore.openRecordStore("sound", true);
         BestState = RecordStore.openRecordStore("state", true);
         
         // An empty name store is taken to mean a first run. setup then fills every store, and it
         // relies on all of them being empty so that the added records get IDs starting at 1.
         RE= BestName.enumerateRecords(null, null, true);
         if (RE.hasNextElement() == false)
            setup();

      } catch (Exception x) {}
   }


   /**
    * Closes and reopens only the three table stores; the state and sound stores are left as they
    * are.
    */
   public void saveData() {
      try {

         BestName.closeRecordStore();
         BestScore.closeRecordStore();
         BestLevel.closeRecordStore();
  
         BestName = RecordStore.openRecordStore("ranking", true);
         BestScore = RecordStore.openRecordStore("ranking2", true);
         BestLevel = RecordStore.openRecordStore("ranking3", true);

      } catch (Exception x) {}
   }
   
   /**
    * Seeds the defaults: five "AAA" names, five "0" scores and levels, two "0" state records and
    * one "0" sound record. addRecord hands out the next ID, so on empty stores the records land at
    * IDs 1 upward.
    */
   private void setup() {

      try {
         for (int i = 0; i < 5; i++) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF("AAA");

            byte[] data = baos.toByteArray();
            BestName.addRecord(data, 0, data.length);

            baos.close();
            dos.flush();
         }

         for (int i = 0; i < 5; i++) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF("0");

            byte[] data = baos.toByteArray();
            BestScore.addRecord(data, 0, data.length);
            BestLevel.addRecord(data, 0, data.length);
            // Only the first two passes write to the state store, which gives it its level and
            // time records.
            if(i<2) BestState.addRecord(data, 0, data.length);
            
            baos.close();
            dos.flush();
         }
         
  
         {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF("0");

            byte[] data = baos.toByteArray();
            mysound.addRecord(data, 0, data.length);
            
            baos.close();
            dos.flush();
         }
         
      } catch (Exception e) {
         System.out.println("ranking exception:" + e);
      }
   }
   
   
   /**
    * Returns a ten-element array, but only indices 0 to 4 are filled, from records 1 to 5. If a
    * read or parse fails, the loop stops. For example, a failure on record 3 leaves indices 0 and
    * 1 filled and indices 2 to 9 at 0.
    */
   public int[] getLevel() {
      int[] level = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

      try {
         for (int i = 0; i < 5; i++) {

           
            ByteArrayInputStream bais = new ByteArrayInputStream(BestLevel.getRecord(i + 1));
   
            DataInputStream dis = new DataInputStream(bais);
            
            
            level[i] = Integer.parseInt(dis.readUTF());


         }
      } catch (Exception e) {}

      return level;
   }
   

   /**
    * Follows the same pattern as getLevel, reading the score store instead.
    */
   public int[] getScore() {
      int[] score = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

      try {
         for (int i = 0; i < 5; i++) {

           
            ByteArrayInputStream bais = new ByteArrayInputStream(BestScore.getRecord(i + 1));
   
            DataInputStream dis = new DataInputStream(bais);
            
            
            score[i] = Integer.parseInt(dis.readUTF());


         }
      } catch (Exception e) {}

      return score;
   }

   /**
    * Writes level to record 1 and time to record 2 as decimal strings. For example, saveState(3,
    * 45) stores "3" and "45". The store stays open for getState.
    */
   public void saveState(int level, int time) {
      int[]  state={ level,time };
   
      try {

         BestState= RecordStore.openRecordStore("state", true);        
         
         for (int i = 0; i < 2; i++) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(""+state[i]);

            byte[] data = baos.toByteArray();
            BestState.setRecord(i + 1, data, 0, data.length);

            baos.close();
            dos.flush();
         }
        
      } catch (Exception e) {}
   }



   /**
    * Each slot has its own try, so a failure on record 1 still lets record 2 be read; a slot that
    * fails stays 0.
    */
   public int[] getState() {
      int[] state = {0,0};
      for (int i = 0; i < 2; i++) {
         try {


            ByteArrayInputStream bais = new ByteArrayInputStream(BestState.getRecord(i + 1));
            DataInputStream dis = new DataInputStream(bais);

            state[i] = Integer.parseInt(dis.readUTF());

         } catch (Exception e) {}
      }
      return state;
   }

  

   /**
    * Falls back to 1 if the record cannot be read or parsed, even though setup seeds it with "0".
    */
   public int getSound() {
      int sound=1;
      
      try {           
          ByteArrayInputStream bais = new ByteArrayInputStream(mysound.getRecord(1));
        
          DataInputStream dis = new DataInputStream(bais);
          
          
          sound = Integer.parseInt(dis.readUTF());


      } catch (Exception e) {}
      
      

      return sound;
   }

   /**
    * Returns a ten-element array with only indices 0 to 4 filled. The remaining entries stay null,
    * as does every slot from the first failed read onward.
    */
   public String[] getName() {
      String[] name = new String[10];

      try {
         for (int i = 0; i < 5; i++) {

            ByteArrayInputStream bais = new ByteArrayInputStream(BestName.getRecord(i + 1));

            DataInputStream dis = new DataInputStream(bais);
            name[i] = dis.readUTF();
         } 
      } catch (Exception e) {}

      return name;
   }

   /**
    * Reopens the sound store and overwrites record 1 with the value as a decimal string; the store
    * stays open for getSound.
    */
   public void saveSound(int Sound) {
         
      try {


         {
            mysound.closeRecordStore();
            
            mysound = RecordStore.openRecordStore("sound", true);
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(""+Sound);




            byte[] data = baos.toByteArray();
            mysound.setRecord(1, data, 0, data.length);
            

            baos.close();
            dos.flush();

         }
        
      } catch (Exception e) {}
      
  
   }

   


   /**
    * Writes the first five entries of each array to records 1 to 5 of the matching store, then
    * stores Sound. Each array needs at least five elements. A shorter array or a null name throws;
    * the exception is swallowed and the remaining writes are skipped, including the sound.
    */
   public void save(int[] score, String[] name, int[] Level,int Sound) {
      
      try {
         for (int i = 0; i < 5; i++) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(name[i]);

            byte[] data = baos.toByteArray();
            BestName.setRecord(i + 1, data, 0, data.length);


            baos.close();
            dos.flush();
         }
         for (int i = 0; i < 5; i++) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(""+score[i]);

            byte[] data = baos.toByteArray();
            BestScore.setRecord(i + 1, data, 0, data.length);



            baos.close();
            dos.flush();
         }
         for (int i = 0; i < 5; i++) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(""+Level[i]);

            byte[] data = baos.toByteArray();
            BestLevel.setRecord(i + 1, data, 0, data.length);


            baos.close();
            dos.flush();
         }
         

         saveSound(Sound);

      } catch (Exception e) {}
   }


   /**
    * Closes only the three table stores.
    */
   public void exit() {
      try {
         BestName.closeRecordStore();
         BestScore.closeRecordStore();
         BestLevel.closeRecordStore();

      } catch (Exception e) {}
   }
}
