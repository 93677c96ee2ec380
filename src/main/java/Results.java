/**
 * Three float totals: patients, time and hospitals visited.
 */
class Results
{
  float totalPatients;
  float totalTime;
  float totalHospitals;
}
