/**
 * Patient record tied to a home village, with counters zeroed at construction.
 */
class Patient
{
  int hospitalsVisited;
  int time;
  int timeLeft;
  Village home;
    
  Patient(Village v)
    {
      home = v;
      hospitalsVisited = 0;
      time = 0;
      timeLeft = 0;
    }
}
